package com.pelveren.lercenker.main.contract;

import android.content.Context;

/**
 * Groups the callbacks used when loading needs a context or reports errors and completion.
 */
public interface LoadCallbacks {
    interface ContextCallback {
        void onContext(Context context);
    }

    interface ErrorCallbacks {
        void onError(Throwable e);
        void onComplete();
    }
}
