/*
 * Sends library messages to logcat at debug level under one tag.
 */
package util;

import android.util.Log;

public class Logger {
    public static final String TAG = "XNAccount";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
