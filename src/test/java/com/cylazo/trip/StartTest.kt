/*
 * Covers start-up from SplashActivity. Agreeing and getting a fix lands on the map, showing the
 * nearest bike's area and the nearby markers. Refusing the agreement closes the app, and refusing
 * permissions leads to the app's system settings. A returning rider is restored from the stored
 * copy. The back key needs two presses within two seconds to leave.
 */
package com.cylazo.trip

import android.content.DialogInterface
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import backend.TripBackend
import com.amap.api.maps.MapView
import com.cylazo.trip.utils.LoadingDialogUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = freshWorld()

    @Test
    fun agreeingAndAFixLeadToTheMapWithTheNearestBikesArea() {
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG, "330106")
        TripBackend.addBike("100002", HERE_LAT + 0.003, HERE_LNG, "330105")
        // A bike a whole degree north is out of range and must not become a marker.
        TripBackend.addBike("far", HERE_LAT + 1, HERE_LNG, "110101")
        val main = startApp()
        assertTrue(LoadingDialogUtils.getParam(main, "key_ifAgreeProtocol", false) as Boolean)
        // The area comes from the nearest bike, 100001 at 0.001 degrees north, and not from 100002
        // at 0.003.
        assertEquals("330106", App.adcode)
        val map = main.findViewById<MapView>(R.id.map).map
        // Markers appear only after the bike list answers, so the looper runs until both nearby
        // bikes are on the map.
        awaitMain { map.mapScreenMarkers.size == 2 }
        assertEquals(setOf("100001", "100002"), map.mapScreenMarkers.map { it.title }.toSet())
        assertEquals(HERE_LAT, map.cameraPosition.target.latitude, 0.0001)
    }

    @Test
    fun refusingTheAgreementClosesTheApp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_useragrementdialog_refuse_btn).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(LoadingDialogUtils.getParam(splash, "key_ifAgreeProtocol", false) as Boolean)
    }

    @Test
    fun refusedPermissionsOfferTheSettings() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_useragrementdialog_agree_btn).performClick()
        // Refuses every permission the request asks for, which brings up the alert whose positive
        // button is pressed next.
        grantAskedPermissions(splash, grant = false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        passTime(100)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).nextStartedActivity.action)
    }

    @Test
    fun aReturningRiderIsRestoredAndAnEmptyAreaShowsTheHint() {
        // The agreement is stored in advance, so the agreement dialog does not show.
        LoadingDialogUtils.setParam(RuntimeEnvironment.getApplication(), "key_ifAgreeProtocol", true)
        val rider = loggedInRider()
        // Only the in-memory user is cleared, so start-up must restore it from the stored copy,
        // which is compared with the rider below.
        App.userInfo = null
        val main = startApp()
        assertEquals(rider, App.userInfo)
        // freshWorld adds no bikes, so the rider's area has none and the hint text appears.
        awaitMain { main.findViewById<TextView>(R.id.img_local_center_tv).text.toString() == "该区域尚未开通服务" }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = startApp()
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and leaves the screen open; the press after it falls inside the window and finishes the
        // screen.
        passTime(2100)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(main.isFinishing)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(main.isFinishing)
    }
}
