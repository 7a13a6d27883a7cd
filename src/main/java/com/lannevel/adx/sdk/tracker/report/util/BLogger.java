/*
 * Passes the caller's tag and message unchanged to android.util.Log, at debug or error level.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log.
 */
public final class BLogger {

    private BLogger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
