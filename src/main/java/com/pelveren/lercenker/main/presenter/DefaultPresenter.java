/*
 * Presenter with no behaviour of its own, for screens that need the base lifecycle-bound presenter
 * but no contract methods.
 */
package com.pelveren.lercenker.main.presenter;

import com.pelveren.lercenker.base.DisposablePresenter;
import com.pelveren.lercenker.main.contract.EmptyCallbacks;

public class DefaultPresenter extends
        DisposablePresenter<EmptyCallbacks.EmptyViewCallback> implements EmptyCallbacks.EmptyPresenterCallback {
    public DefaultPresenter(EmptyCallbacks.EmptyViewCallback view) {
        super(view);
    }
}
