/*
 * Keeps one SharedPreferences file for the whole process and offers typed read and write helpers
 * on it, plus storage of any object as a Base64 string of its Java serialization. init records the
 * file name and mode and opens the file. Every other method goes through getPrefs, which reopens
 * that same file lazily while prefs is null, so init must run first. All writes use commit, so
 * they block until saved and return or drop its success flag.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import io.Base64Util
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

object SpHelper {

    /**
     * Reading this before init throws, which makes init a precondition for every helper.
     */
    private lateinit var spName: String
    private var mode = 0
    private var prefs: SharedPreferences? = null

    fun init(context: Context, sp_name: String, mode: Int = 0) {
        spName = sp_name
        this.mode = mode
        prefs = context.getSharedPreferences(spName, this.mode)
    }

    /**
     * Returns the commit result: true only when the value was written to storage.
     */
    fun putBoolean2(context: Context, key: String, value: Boolean): Boolean {
        return getPrefs(context).edit().putBoolean(key, value).commit()
    }

    fun putString2(context: Context, key: String, value: String): Boolean {
        return getPrefs(context).edit().putString(key, value).commit()
    }

    fun putLong2(context: Context, key: String, value: Long): Boolean {
        return getPrefs(context).edit().putLong(key, value).commit()
    }

    fun putInt2(context: Context, key: String, value: Int): Boolean {
        return getPrefs(context).edit().putInt(key, value).commit()
    }

    fun putFloat2(context: Context, key: String, value: Float): Boolean {
        return getPrefs(context).edit().putFloat(key, value).commit()
    }

    fun getBoolean2(context: Context, key: String, defaultValue: Boolean = false): Boolean {
        return getPrefs(context).getBoolean(key, defaultValue)
    }

    fun getString2(context: Context, key: String, defaultValue: String = ""): String {
        // The !! holds because a non-null default is passed, so a missing key yields the default.
        return getPrefs(context).getString(key, defaultValue)!!
    }

    /**
     * These have no default argument, so the caller must always choose the fallback.
     */
    fun getLong2(context: Context, key: String, defaultValue: Long): Long {
        return getPrefs(context).getLong(key, defaultValue)
    }

    fun getInt2(context: Context, key: String, defaultValue: Int): Int {
        return getPrefs(context).getInt(key, defaultValue)
    }

    fun getFloat2(context: Context, key: String, defaultValue: Float): Float {
        return getPrefs(context).getFloat(key, defaultValue)
    }

    /**
     * 序列化对象后以Base64字符串保存
     */
    fun putObject(context: Context, key: String, obj: Any) {
        // If writeObject fails, for example on a non-serializable graph, the exception is only
        // logged, nothing is saved and any earlier value under the key stays.
        try {
            val baos = ByteArrayOutputStream()
            val os = ObjectOutputStream(baos)
            os.writeObject(obj)
            val strBase64 = String(Base64Util.encodeBase64(baos.toByteArray()))
            getPrefs(context).edit().putString(key, strBase64).commit()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun <T> getObject(context: Context, key: String): T? {
        try {
            val encoded = getPrefs(context).getString(key, "")
            // A missing key and a stored empty string both return null without any decoding.
            if (TextUtils.isEmpty(encoded)) {
                return null
            }
            val base64 = encoded?.toByteArray()
            val bais = ByteArrayInputStream(Base64Util.decodeBase64(base64))
            val ois = ObjectInputStream(bais)
            // The cast is unchecked because of type erasure, so a wrong T fails later at the
            // caller, not here.
            val localObject = ois.readObject() as T?
            ois.close()
            return localObject
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun remove2(context: Context, key: String) {
        getPrefs(context).edit().remove(key).commit()
    }

    fun clear2(context: Context) {
        getPrefs(context).edit().clear().commit()
    }

    fun getPrefs(context: Context): SharedPreferences {
        if (prefs == null)
            prefs = context.getSharedPreferences(spName, mode)
        return prefs!!
    }
}
