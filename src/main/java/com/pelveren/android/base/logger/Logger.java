/*
 * Static front for logging: callers get a Printer for a tag, and each Printer call builds the
 * message text once. It then writes that text to logcat once for each registered adapter that
 * accepts it. Adapters live in one process-wide list shared by all printers. Until addLogAdapter
 * is called, every print returns before formatting anything.
 */
package com.pelveren.android.base.logger;

import android.util.Log;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tagged logger: {@code Logger.t(tag).d(...)}. Lines go to {@link Log} through each registered
 * adapter; with no adapter registered nothing is logged.
 */
public final class Logger {
    /**
     * Copy-on-write, so printing can iterate over the list while another thread adds an adapter.
     */
    private static final List<AndroidLogAdapter> adapters = new CopyOnWriteArrayList<>();

    private Logger() {
    }

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        adapters.add(adapter);
    }

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void e(String message, Object... args) {
        // A null tag makes the line carry only the adapter's own tag.
        t(null).e(message, args);
    }

    /**
     * Writes the lines of one tag; a message is formatted only when arguments are given.
     */
    public static final class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void d(String message, Object... args) {
            print(Log.DEBUG, null, message, args);
        }

        public void i(String message, Object... args) {
            print(Log.INFO, null, message, args);
        }

        public void e(String message, Object... args) {
            print(Log.ERROR, null, message, args);
        }

        public void e(Throwable throwable, String message, Object... args) {
            print(Log.ERROR, throwable, message, args);
        }

        private void print(int level, Throwable throwable, String message, Object... args) {
            if (adapters.isEmpty()) {
                return;
            }
            // Without args the message is used as is, so a literal % needs no escaping and a null
            // message prints as "null". With args, the US locale keeps number formatting fixed,
            // e.g. "%.1f" with 2.5 gives "2.5".
            String text = args.length == 0 ? String.valueOf(message) : String.format(Locale.US, message, args);
            if (throwable != null) {
                // The throwable's stack trace follows the message on new lines, so one logcat
                // entry holds both.
                text = text + "\n" + Log.getStackTraceString(throwable);
            }
            for (AndroidLogAdapter adapter : adapters) {
                if (adapter.isLoggable(level, text)) {
                    // The adapter's tag is joined to the printer's tag with a dash: adapter tag
                    // "Logger" and tag "net" give "Logger-net".
                    Log.println(level, tag == null ? adapter.getTag() : adapter.getTag() + "-" + tag, text);
                }
            }
        }
    }
}
