/*
 * Turns an RxJava observer into a blocking test helper: onNext keeps every value, onError and
 * onComplete set done, and await and awaitError poll that flag through waitFor. Robolectric's main
 * looper only runs when told to, so waitFor advances it 10 ms at a time between checks, which lets
 * callbacks posted to the main thread run. It gives up after 15 seconds of wall time and fails
 * with "timed out".
 */
package com.pelveren.android.corebase.unifiedlink.main;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.reactivex.observers.DisposableObserver;

/** Records what a camera call delivers; await() runs the main looper until the call ends. */
public class Recorder<T> extends DisposableObserver<T> {
    /**
     * Package-visible so tests can read every delivered value, not only the last one that await()
     * returns.
     */
    final List<T> values = new ArrayList<>();
    Throwable error;
    boolean done;

    @Override
    public void onNext(T t) {
        values.add(t);
    }

    @Override
    public void onError(Throwable e) {
        error = e;
        done = true;
    }

    @Override
    public void onComplete() {
        done = true;
    }

    /** Waits for the end and returns the last value; fails on an error. */
    public T await() {
        waitFor(() -> done);
        assertNull("error: " + error, error);
        // Gives null when the call completed without delivering a value.
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    public Throwable awaitError() {
        waitFor(() -> done);
        return error;
    }

    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, while idleFor only moves the looper's own clock.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
