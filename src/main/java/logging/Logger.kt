/*
 * Writes to Android's log under one fixed tag, but only after init() sets the shared flag; calls
 * made earlier are dropped. log and info both write at info level.
 */
package logging

import android.util.Log

/**
 * The app's log: silent until init(), then debug, info and log lines under one tag.
 */
object Logger {
    private const val TAG = "trip"
    private var enabled = false

    fun init() {
        enabled = true
    }

    fun log(message: String) {
        if (enabled) Log.i(TAG, message)
    }

    fun debug(message: String) {
        if (enabled) Log.d(TAG, message)
    }

    fun info(message: String) {
        if (enabled) Log.i(TAG, message)
    }
}
