package com.pelveren.lercenker.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.pelveren.android.common.mvp.AbsPresenter;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A presenter whose callbacks are bound to its owner's lifecycle: each one added to
 * {@link #bindToLifecycle()} is disposed when the owner is destroyed, before the view is dropped.
 */
public abstract class DisposablePresenter<V> extends AbsPresenter<V> {
    private final CompositeDisposable disposables = new CompositeDisposable();

    public DisposablePresenter(V view) {
        super(view);
    }

    protected CompositeDisposable bindToLifecycle() {
        return disposables;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // Dispose before super.onDestroy so no callback reaches a view being dropped. A disposed
        // composite also disposes anything added later.
        disposables.dispose();
        super.onDestroy(owner);
    }
}
