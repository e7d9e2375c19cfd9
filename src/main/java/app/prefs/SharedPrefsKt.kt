/*
 * Adds preference read and write helpers as extension functions that all end in SpHelper calls
 * with a Context. The Context versions call SpHelper directly. The Any versions ignore their
 * receiver and forward an explicit context argument to the Context versions. The Fragment versions
 * forward through the host activity.
 */
package app.prefs

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.sp_saveString(key: String, value: String) = SpHelper.putString2(this, key, value)

fun Context.sp_saveInt(key: String, value: Int) = SpHelper.putInt2(this, key, value)

fun Context.sp_saveBool(key: String, value: Boolean) = SpHelper.putBoolean2(this, key, value)

fun Context.sp_saveFloat(key: String, value: Float) = SpHelper.putFloat2(this, key, value)

fun Context.sp_saveLong(key: String, value: Long) = SpHelper.putLong2(this, key, value)

fun Context.sp_saveObject(key: String, value: Any) = SpHelper.putObject(this, key, value)

/**
 * The defaults (empty string, 0, false, 0f, 0L) are only the fallback handed to SpHelper with the
 * key. The Any and Fragment overloads repeat the same defaults.
 */
fun Context.sp_getString(key: String, default: String = "") =
    SpHelper.getString2(this, key, default)

fun Context.sp_getInt(key: String, value: Int = 0) = SpHelper.getInt2(this, key, value)

fun Context.sp_getBool(key: String, value: Boolean = false) =
    SpHelper.getBoolean2(this, key, value)

fun Context.sp_getFloat(key: String, value: Float = 0f) =
    SpHelper.getFloat2(this, key, value)

fun Context.sp_getLong(key: String, value: Long = 0L) = SpHelper.getLong2(this, key, value)

/**
 * No argument carries T, so the type expected at the call site fixes it. For example, val n: Int?
 * = sp_getObject("k") picks Int.
 */
fun <T> Context.sp_getObject(key: String): T? = SpHelper.getObject(this, key)

fun Context.removeIt(key: String) = SpHelper.remove2(this, key)

fun Context.sp_clear() = SpHelper.clear2(this)


/**------------------任意对象操作SP时调用（需传入Context）-------------------**/
fun Any.sp_saveString(context: Context, key: String, value: String) = context.sp_saveString(key,value)
/**
 * The receiver is unused. With only two arguments, the inner call resolves to the Context
 * extension above, not back to this overload.
 */
fun Any.sp_saveInt(context: Context, key: String, value: Int) = context.sp_saveInt(key, value)
fun Any.sp_saveBool(context: Context, key: String, value: Boolean) = context.sp_saveBool(key, value)
fun Any.sp_saveFloat(context: Context, key: String, value: Float) = context.sp_saveFloat(key, value)
fun Any.sp_saveLong(context: Context, key: String, value: Long) = context.sp_saveLong(key, value)
fun Any.sp_saveObject(context: Context, key: String, value: Any) =
    context.sp_saveObject(key,value)
fun Any.sp_getString(context: Context, key: String, default: String = "") = context.sp_getString(key, default)
fun Any.sp_getInt(context: Context, key: String, value: Int = 0) = context.sp_getInt(key, value)
fun Any.sp_getBool(context: Context, key: String, value: Boolean = false) =context.sp_getBool(key, value)
fun Any.sp_getFloat(context: Context, key: String, value: Float = 0f) = context.sp_getFloat(key, value)
fun Any.sp_getLong(context: Context, key: String, value: Long = 0L) = context.sp_getLong(key, value)
fun <T> Any.sp_getObject(context: Context, key: String): T? = context.sp_getObject(key)
fun Any.removeIt(context: Context, key: String) =context.removeIt(key)
fun Any.sp_clear(context: Context) = context.sp_clear()


/**------------------Fragment操作SP时调用-------------------**/
fun Fragment.sp_saveString(key: String, value: String) = activity?.sp_saveString(key,value)
/**
 * activity is null while the fragment is detached, so nothing is saved and the call returns null.
 */
fun Fragment.sp_saveInt(key: String, value: Int) = activity?.sp_saveInt(key, value)
fun Fragment.sp_saveBool(key: String, value: Boolean) = activity?.sp_saveBool(key, value)
fun Fragment.sp_saveFloat(key: String, value: Float) = activity?.sp_saveFloat(key, value)
fun Fragment.sp_saveLong(key: String, value: Long) = activity?.sp_saveLong(key, value)
fun Fragment.sp_saveObject(key: String, value: Any) = activity?.sp_saveObject(key,value)
/**
 * While detached, the getters return null instead of the default. For example, sp_getInt("k", 5)
 * on a detached fragment gives null, not 5.
 */
fun Fragment.sp_getString(key: String, default: String = "") = activity?.sp_getString(key, default)
fun Fragment.sp_getInt(key: String, value: Int = 0) = activity?.sp_getInt(key, value)
fun Fragment.sp_getBool(key: String, value: Boolean = false) =activity?.sp_getBool(key, value)
fun Fragment.sp_getFloat(key: String, value: Float = 0f) = activity?.sp_getFloat(key, value)
fun Fragment.sp_getLong(key: String, value: Long = 0L) = activity?.sp_getLong(key, value)
fun <T> Fragment.sp_getObject(key: String): T? = activity?.sp_getObject(key)
fun Fragment.removeIt(key: String) =activity?.removeIt(key)
/**
 * Clearing also goes through the host activity and is skipped while the fragment is detached.
 */
fun Fragment.sp_clear() = activity?.sp_clear()
