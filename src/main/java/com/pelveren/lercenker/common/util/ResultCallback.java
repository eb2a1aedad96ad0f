package com.pelveren.lercenker.common.util;

import com.pelveren.lercenker.common.dialog.LoadingDialogManager;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * The observer handed to a camera call: the value goes to onSuccess, an error to onFailure
 * (onSettingSuccess/onSettingFail for setting writes). With hideLoading set, the current loading
 * dialog is hidden when the call ends.
 */
public abstract class ResultCallback<T> extends DisposableObserver<T> {
    private final boolean hideLoading;

    public ResultCallback(boolean hideLoading) {
        this.hideLoading = hideLoading;
    }

    /**
     * Adds this callback to the lifecycle binding, so it is disposed with its owner.
     */
    public ResultCallback<T> bind(CompositeDisposable lifecycle) {
        lifecycle.add(this);
        return this;
    }

    @Override
    public void onNext(T value) {
        // Loading is hidden before the subclass runs, so a loading dialog shown again inside
        // onSuccess or onFailure stays up.
        hideLoading();
        onSuccess(value);
    }

    @Override
    public void onError(Throwable throwable) {
        hideLoading();
        onFailure(throwable);
    }

    /**
     * Completion does nothing. A source that completes without a value never hides the loading
     * dialog here.
     */
    @Override
    public void onComplete() {
    }

    /**
     * By default this forwards to onSettingSuccess, so a setting write only needs to override the
     * onSetting methods.
     */
    protected void onSuccess(T value) {
        onSettingSuccess(value);
    }

    protected void onFailure(Throwable throwable) {
        onSettingFail(throwable);
    }

    protected void onSettingSuccess(T value) {
    }

    protected void onSettingFail(Throwable throwable) {
    }

    private void hideLoading() {
        if (hideLoading) {
            LoadingDialogManager.getInstance().hideCurrent();
        }
    }
}
