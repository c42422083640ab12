/*
 * Forwards error and warning messages to android.util.Log under the caller's tag. The overloads
 * that take a format build the message with String.format in Locale.US, so numbers look the same
 * whatever the device locale is.
 */
package com.lorvidor.android.keyboard.utils;

import android.util.Log;

import java.util.Locale;

/**
 * Thin front of android.util.Log. The overloads with a format take String.format arguments.
 */
public class Logger {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * Formats before logging, so a format that does not match its arguments throws here instead of
     * logging.
     */
    public static void e(String tag, Throwable throwable, String format, Object... args) {
        Log.e(tag, String.format(Locale.US, format, args), throwable);
    }

    public static void w(String tag, String format, Object... args) {
        Log.w(tag, String.format(Locale.US, format, args));
    }
}
