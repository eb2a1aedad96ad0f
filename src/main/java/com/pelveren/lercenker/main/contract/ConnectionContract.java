package com.pelveren.lercenker.main.contract;

import android.content.Context;

/**
 * Contract of the connection page: the presenter connects with a context, and the view hears of
 * an error or of completion.
 */
public interface ConnectionContract {
    /**
     * The context is passed with each call rather than held by the contract.
     */
    interface Presenter {
        void connect(Context context);
    }

    interface View {
        void onError(Throwable e);
        void onComplete();
    }
}
