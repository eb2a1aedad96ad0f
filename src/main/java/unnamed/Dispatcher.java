package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread.
 */
public final class Dispatcher {
    private Dispatcher() {
    }

    public static void post(Runnable runnable) {
        // The runnable is always queued on the main looper and never run inline, even when called
        // from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
