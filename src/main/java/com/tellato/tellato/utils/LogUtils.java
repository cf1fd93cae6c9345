/*
 * Sends debug and error messages to Android's log under the single tag Tellato.
 */
package com.tellato.tellato.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Tellato";

    public static void d(String text) {
        Log.d(TAG, text);
    }

    public static void e(String text) {
        Log.e(TAG, text);
    }
}
