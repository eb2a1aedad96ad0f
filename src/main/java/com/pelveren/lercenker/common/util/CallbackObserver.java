package com.pelveren.lercenker.common.util;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * An observer handed to a camera call and bound to its presenter's lifecycle.
 */
public abstract class CallbackObserver<T> extends DisposableObserver<T> {

    /**
     * Adds this observer to the lifecycle binding, so it is disposed with its owner.
     */
    public CallbackObserver<T> subscribe(CompositeDisposable lifecycle) {
        // The composite disposes this observer when it is cleared or disposed. Returning this lets
        // the call be chained.
        lifecycle.add(this);
        return this;
    }
}
