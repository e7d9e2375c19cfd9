/*
 * Removes entries from SpHelper's store for the given context; get builds a fresh instance on
 * every call.
 */
package cache

import android.content.Context
import app.prefs.SpHelper

/**
 * The app's stored entries, as UserCache writes them.
 */
class DiskCache private constructor(private val context: Context) {
    fun remove(key: String) = SpHelper.remove2(context, key)

    companion object {
        fun get(context: Context) = DiskCache(context)
    }
}
