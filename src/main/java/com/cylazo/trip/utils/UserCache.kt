/*
 * A thin wrapper over SpHelper's object storage; getObject returns the stored value untyped, so
 * callers cast it.
 */
package com.cylazo.trip.utils

import android.content.Context
import app.prefs.SpHelper

/**
 * Keeps an object across restarts in the app's preferences; saving null removes it.
 */
object UserCache {
    fun saveObject(context: Context, key: String, value: Any?) {
        if (value == null) SpHelper.remove2(context, key) else SpHelper.putObject(context, key, value)
    }

    fun getObject(context: Context, key: String): Any? = SpHelper.getObject(context, key)
}
