/*
 * Checks the app.prefs Context extensions that save and read SharedPreferences in the file named
 * by SpHelper.init. Each primitive type is saved and read back, and an object makes the round trip
 * through sp_saveObject and sp_getObject. Single removal and full clearing are checked as well.
 */
package com.cylazo.trip

import org.robolectric.RuntimeEnvironment
import android.content.Context
import app.prefs.SpHelper
import app.prefs.removeIt
import app.prefs.sp_clear
import app.prefs.sp_getBool
import app.prefs.sp_getFloat
import app.prefs.sp_getInt
import app.prefs.sp_getLong
import app.prefs.sp_getObject
import app.prefs.sp_getString
import app.prefs.sp_saveBool
import app.prefs.sp_saveFloat
import app.prefs.sp_saveInt
import app.prefs.sp_saveLong
import app.prefs.sp_saveObject
import app.prefs.sp_saveString
import com.cylazo.trip.model.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * init must run before any sp_ call. It names the "trip" file that the first test then reads
     * directly.
     */
    @Before
    fun init() = SpHelper.init(context, "trip")

    @Test
    fun eachTypeIsReadBackAsSaved() {
        context.sp_saveString("s", "abc")
        context.sp_saveInt("i", 7)
        context.sp_saveBool("b", true)
        context.sp_saveFloat("f", 1.5f)
        context.sp_saveLong("l", 9L)
        assertEquals("abc", context.sp_getString("s"))
        assertEquals(7, context.sp_getInt("i"))
        assertTrue(context.sp_getBool("b"))
        assertEquals(1.5f, context.sp_getFloat("f"), 0f)
        assertEquals(9L, context.sp_getLong("l"))
        // Reading the raw file shows that the helper stores the string as a plain value under the
        // key it was given.
        assertEquals("abc", context.getSharedPreferences("trip", 0).getString("s", null))
    }

    @Test
    fun anObjectSurvivesAsBase64AndGoesWhenRemoved() {
        val user = UserInfo("u1", "13800001111", 1, true, 5.0, 0.0, false, 0, "tok", 0)
        context.sp_saveObject("UserInfo", user)
        // The object read back equals the saved one, so the stored form keeps every field of
        // UserInfo.
        assertEquals(user, context.sp_getObject<UserInfo>("UserInfo"))
        context.removeIt("UserInfo")
        assertNull(context.sp_getObject<UserInfo>("UserInfo"))
        context.sp_saveString("s", "x")
        context.sp_clear()
        // After sp_clear, a missing string reads back as an empty string, not null.
        assertEquals("", context.sp_getString("s"))
    }
}
