/*
 * Base presenter that holds a view and, after onCreate, a LifecycleOwner. From that owner it
 * builds AutoDispose converters that end RxJava subscriptions with the lifecycle. onCreate must
 * run before either bind method, or they throw NullPointerException. onDestroy clears only the
 * view.
 */
package com.pelveren.android.common.mvp;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.AutoDispose;
import autodispose2.AutoDisposeConverter;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

public abstract class AbsPresenter<V> implements IPresenter<V> {
    private LifecycleOwner lifecycleOwner;
    private V view;

    public AbsPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    private <T> AutoDisposeConverter<T> bindToLifecycle() {
        if (lifecycleOwner == null)
            throw new NullPointerException("lifecycle owner is null");
        // With no event given, disposal happens at the event matching the one when subscribed, for
        // example onStop for a subscription made in onStart.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner));
    }

    private <T> AutoDisposeConverter<T> bindToLifecycleEvent(Lifecycle.Event event) {
        if (lifecycleOwner == null)
            throw new NullPointerException("lifecycle owner is null");
        // Disposal happens at the given event instead.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(lifecycleOwner, event));
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        lifecycleOwner = owner;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // getView returns null after this, so work that finishes later must check for it.
        view = null;
    }
}
