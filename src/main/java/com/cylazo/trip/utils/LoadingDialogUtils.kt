/*
 * Routes settings to SpHelper by value type, and adds shortcuts that clear the stored user info
 * and close an activity's loading dialogs.
 */
package com.cylazo.trip.utils

import android.app.Activity
import android.content.Context
import app.config.ApiEndpoints
import app.prefs.SpHelper
import com.sylelin.library.commonwidget.LoadingDialog

/**
 * Settings kept in the app's preferences (read and written by the type of the default or value),
 * and the loading dialogs of an activity.
 */
object LoadingDialogUtils {
    /**
     * The default's type picks the reader: getParam(c, k, 0) reads an Int and 0L reads a Long.
     * Anything else, say 1.5 as a Double, is read and returned as the String "1.5".
     */
    fun getParam(context: Context, key: String, default: Any): Any = when (default) {
        is Boolean -> SpHelper.getBoolean2(context, key, default)
        is Int -> SpHelper.getInt2(context, key, default)
        is Long -> SpHelper.getLong2(context, key, default)
        is Float -> SpHelper.getFloat2(context, key, default)
        else -> SpHelper.getString2(context, key, default.toString())
    }

    /**
     * A value saved here must later be read with a default of the same type; otherwise a different
     * SpHelper reader is used.
     */
    fun setParam(context: Context, key: String, value: Any) {
        when (value) {
            is Boolean -> SpHelper.putBoolean2(context, key, value)
            is Int -> SpHelper.putInt2(context, key, value)
            is Long -> SpHelper.putLong2(context, key, value)
            is Float -> SpHelper.putFloat2(context, key, value)
            else -> SpHelper.putString2(context, key, value.toString())
        }
    }

    fun clearUserCache(context: Context) = UserCache.saveObject(context, ApiEndpoints.userInfoKey, null)

    fun dismiss(activity: Activity) = LoadingDialog.closeAll(activity)
}
