/*
 * Every start variant funnels into intentOf, which puts each pair into the Intent through the
 * putExtra overload that matches the value's runtime type. The Intent is then started plainly or
 * for a result; startActivity only forwards to start.
 */
package launcher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * Starts an activity with its extras given as pairs of key and value (String, number, Boolean,
 * Bundle, Parcelable or Serializable), as a vararg or as an array.
 */
object ActivityLauncher {
    fun start(context: Context, cls: Class<out Activity>, vararg params: Pair<String, Any?>) {
        context.startActivity(intentOf(context, cls, params))
    }

    /**
     * The vararg and array forms compile to the same JVM signature, so the array form needs its
     * own JVM name.
     */
    @JvmName("startWithArray")
    fun start(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        context.startActivity(intentOf(context, cls, params))
    }

    fun startActivity(context: Context, cls: Class<out Activity>, vararg params: Pair<String, Any?>) =
        start(context, cls, params)

    @JvmName("startActivityWithArray")
    fun startActivity(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>) =
        start(context, cls, params)

    fun startForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, vararg params: Pair<String, Any?>) {
        activity.startActivityForResult(intentOf(activity, cls, params), requestCode)
    }

    @JvmName("startForResultWithArray")
    fun startForResult(activity: Activity, cls: Class<out Activity>, requestCode: Int, params: Array<out Pair<String, Any?>>) {
        activity.startActivityForResult(intentOf(activity, cls, params), requestCode)
    }

    private fun intentOf(context: Context, cls: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(context, cls)
        // Pairs are put in order, so a repeated key keeps its last value.
        for ((key, value) in params) {
            // Order matters: Bundle is checked before Parcelable, and String and the boxed numbers
            // before Serializable, since each also matches the later type. A Short or Char
            // therefore falls to Serializable, a null still adds the key, and only a value that is
            // neither Parcelable nor Serializable throws.
            when (value) {
                null -> intent.putExtra(key, null as Serializable?)
                is String -> intent.putExtra(key, value)
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                is Double -> intent.putExtra(key, value)
                is Float -> intent.putExtra(key, value)
                is Boolean -> intent.putExtra(key, value)
                is Bundle -> intent.putExtra(key, value)
                is Parcelable -> intent.putExtra(key, value)
                is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Extra $key has an unsupported type: ${value.javaClass.name}")
            }
        }
        return intent
    }
}
