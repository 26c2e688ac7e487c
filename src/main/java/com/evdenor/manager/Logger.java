/*
 * Thin wrappers over android.util.Log, all logging under the tag evdenor. String.valueOf turns a
 * null message into the text "null" instead of passing null to Log. The one-letter methods forward
 * to the named ones.
 */
package com.evdenor.manager;

import android.util.Log;

/**
 * The SDK's log calls, all under one tag.
 */
final class Logger {
    static final String TAG = "evdenor";

    private Logger() {
    }

    static void debug(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * The tag argument is prefixed to the message: debug("X", "y") logs "X y" under evdenor.
     */
    static void debug(String tag, String message) {
        Log.d(TAG, tag + " " + message);
    }

    static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    static void warn(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    static void d(String message) {
        debug(message);
    }

    static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    static void i(String message) {
        info(message);
    }

    static void w(String message) {
        warn(message);
    }

    static void e(String message) {
        error(message);
    }
}
