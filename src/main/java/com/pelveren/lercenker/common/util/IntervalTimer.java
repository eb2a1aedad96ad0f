package com.pelveren.lercenker.common.util;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Runs a repeating tick on the main thread via RxJava; calls while a tick is already running are
 * ignored.
 */
public class IntervalTimer {

    /**
     * Static, so all instances share one subscription: starting from one instance blocks others,
     * and stopping from any instance stops it.
     */
    private static Disposable tickSubscription;

    public void startTicking(int interval, final TickListener<? super Long> tickListener) {
        if (tickSubscription != null) {
            if (!tickSubscription.isDisposed()) {
                return;
            } else {
                tickSubscription = null;
            }
        }

        // The first tick also comes after one interval, and each value is the tick count starting
        // at 0. An exception from the listener ends the stream, and only the ticks stop.
        tickSubscription = Flowable.interval(interval, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(tickListener)
                .subscribe(tick -> { }, Throwable::printStackTrace);
    }

    public void stopTicking() {
        if (tickSubscription != null && !tickSubscription.isDisposed()) {
            tickSubscription.dispose();
            tickSubscription = null;
        }
    }

    public interface TickListener<T> extends Consumer<T> {

        @Override
        void accept(T t) throws Exception;
    }
}
