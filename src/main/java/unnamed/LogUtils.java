/*
 * Thin wrappers over android.util.Log for each level from error to verbose. Each level has a plain
 * message form, a message-with-Throwable form and a printf-style form. Five flags copied from
 * BuildFlags.enabled mirror the levels, and two helpers print stack traces to standard error.
 */
package unnamed;

import android.util.Log;

import java.util.Locale;

/**
 * 日志类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class LogUtils {

    // All five flags take the same value, so every level is switched on or off together.
    public static final boolean errorEnabled = BuildFlags.enabled;
    public static final boolean infoEnabled = BuildFlags.enabled;
    public static final boolean warnEnabled = BuildFlags.enabled;
    public static final boolean debugEnabled = BuildFlags.enabled;
    public static final boolean verboseEnabled = BuildFlags.enabled;

    private static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    // A Throwable passed as the third argument binds to this overload rather than the varargs one,
    // because Java tries fixed-arity methods first.
    private static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    // Formats with Locale.US so numbers keep the same digits and separators under any device
    // locale. A format that does not match its arguments throws IllegalFormatException.
    private static void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args));
    }

    private static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    private static void info(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
    }

    private static void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(Locale.US, format, args));
    }

    private static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    private static void warn(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }

    private static void warn(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }

    private static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    private static void debug(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    private static void debug(String tag, String format, Object... args) {
        Log.d(tag, String.format(Locale.US, format, args));
    }

    private static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    private static void verbose(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
    }

    private static void verbose(String tag, String format, Object... args) {
        Log.v(tag, String.format(Locale.US, format, args));
    }

    private static void printStackTrace(Throwable e) {
        e.printStackTrace();
    }

    private static void printCause(Throwable e) {
        // Prints only the immediate cause, one level deep; with no cause, the exception itself is
        // printed.
        Throwable cause = e.getCause();
        if (cause == null) {
            cause = e;
        }
        cause.printStackTrace();
    }
    
}
