/*
 * Stand-in for Sobot's log helper (com.sobot.chat), which no registry serves: writes to the Android
 * log.
 */
package com.sobot.chat.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "sobot_log";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
