package com.pelveren.lercenker.main.contract;

/**
 * Both nested interfaces declare no methods and serve only as marker types.
 */
public interface EmptyCallbacks {
    interface EmptyCallbackA {
        // 空白接口
    }

    interface EmptyCallbackB {
        // 空白接口
    }
}
