package com.pelveren.android.common.mvp;

import androidx.lifecycle.DefaultLifecycleObserver;

/**
 * A presenter follows the lifecycle of its view's owner.
 *
 * @param <V> the view it drives
 */
public interface IPresenter<V> extends DefaultLifecycleObserver {
    /**
     * Once added as a lifecycle observer, it receives the owner's callbacks.
     */
    V getView();
}
