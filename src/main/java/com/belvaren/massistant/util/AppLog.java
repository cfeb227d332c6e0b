package com.belvaren.massistant.util;

import android.util.Log;

/**
 * Log lines formatted with String.format; trace, verbose and detail all go to the verbose level.
 */
public final class AppLog {
    private AppLog() {
    }

    public static void trace(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void verbose(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void detail(String tag, String fmt, Object... args) {
        Log.v(tag, format(fmt, args));
    }

    public static void debug(String tag, String fmt, Object... args) {
        Log.d(tag, format(fmt, args));
    }

    public static void info(String tag, String fmt, Object... args) {
        Log.i(tag, format(fmt, args));
    }

    public static void warn(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void error(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    private static String format(String fmt, Object... args) {
        return args == null || args.length == 0 ? fmt : String.format(fmt, args);
    }
}
