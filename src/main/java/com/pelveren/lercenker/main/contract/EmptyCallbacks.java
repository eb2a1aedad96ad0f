/*
 * Declares two nested interfaces, presenter and view, with no methods.
 */
package com.pelveren.lercenker.main.contract;

public interface EmptyCallbacks {
    interface EmptyPresenterCallback {
        // 空白接口
    }

    interface EmptyViewCallback {
        // 空白接口
    }
}
