/*
 * Exercises SettingActivity. Logging out clears the in-memory user, the cached user and the
 * deposit flag, and the map then shows its logged-out label. The cache size counts images Glide
 * has downloaded and drops when the cache is cleared. The version appears on the settings and
 * About screens, and an upgrade reported through Beta's listener brings up the update dialog. Each
 * test begins from freshWorld.
 */
package com.cylazo.trip

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.config.ApiEndpoints
import com.bumptech.glide.Glide
import com.cylazo.trip.activity.AboutActivity
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.activity.SettingActivity
import com.cylazo.trip.utils.UserCache
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before
    fun setUp() = freshWorld()

    /**
     * Builds the settings screen straight through to resumed, without passing through the map.
     */
    private fun openSettings() = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

    private fun SettingActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun logOutClearsTheUserAndGoesBackToTheMapLoggedOut() {
        loggedInRider()
        depositFlag = true
        val main = startApp()
        main.findViewById<View>(R.id.tv_setting).performClick()
        val settings = follow(main, SettingActivity::class.java)
        settings.findViewById<View>(R.id.tv_login_out).performClick()
        assertNull(App.userInfo)
        // The copy cached under userInfoKey is removed as well as App.userInfo.
        assertNull(UserCache.getObject(main, ApiEndpoints.userInfoKey))
        assertFalse(depositFlag)
        assertTrue(settings.isFinishing)
        // The login screen that logging out opened is finished unused, and MainActivity is resumed
        // by hand so its resume path refreshes the phone label checked next.
        follow(settings, LoginActivity::class.java).finish()
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        assertEquals("未登录", main.findViewById<TextView>(R.id.tv_phone).text)
    }

    @Test
    fun cacheSizeCountsGlidesImagesAndClearingEmptiesIt() {
        val app = RuntimeEnvironment.getApplication()
        // A 3000-byte file is enough to make the measured cache size non-zero once Glide has
        // downloaded it.
        val picture = File(app.filesDir, "bike.png").apply { writeBytes(ByteArray(3000)) }
        Glide.tearDown() // an earlier test's Glide keeps that test's cache folder
        // Glide's blocking get runs on a separate thread that is joined, so the picture is in
        // Glide's cache before the screen measures it.
        thread { Glide.with(app).downloadOnly().load(picture).submit().get() }.join()
        val settings = openSettings()
        assertNotEquals("0.0B", settings.text(R.id.tv_cache_size))
        settings.findViewById<View>(R.id.rl_clear_cache).performClick()
        // Right after clearing, the label reads "0.0M", while a newly opened screen measures the
        // empty cache as "0.0B".
        assertEquals("0.0M", settings.text(R.id.tv_cache_size))
        assertEquals("0.0B", openSettings().text(R.id.tv_cache_size))
    }

    @Test
    fun showsTheVersionHereAndOnAboutAndTellsOfAnUpgradeFound() {
        val settings = openSettings()
        assertEquals("v1.0.0", settings.text(R.id.tv_version))
        settings.findViewById<View>(R.id.tv_about).performClick()
        assertEquals("1.0.0", follow(settings, AboutActivity::class.java).findViewById<TextView>(R.id.tv_version).text)
        settings.findViewById<View>(R.id.rl_update).performClick()
        // The upgrade check's answer is delivered by calling the registered upgradeListener
        // directly, with an UpgradeInfo built from null.
        Beta.upgradeListener.onUpgrade(0, UpgradeInfo(null), true, false)
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(tip.isShowing)
        assertEquals("立即更新", tip.getButton(AlertDialog.BUTTON_POSITIVE).text)
    }
}
