/*
 * Static logging helpers that send debug text and errors through android.util.Log under one shared
 * tag.
 */
package com.garbevia.tools.logger;

import android.util.Log;

/**
 * Logging of the device tools under one tag. Safe from any thread; never throws.
 */
public final class Logger {

    private static final String TAG = "FCSTools";

    private Logger() {
    }

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null", so Log.d always receives a
        // message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
