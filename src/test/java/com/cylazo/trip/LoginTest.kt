/*
 * Checks that a rider who is not logged in is sent to login. This happens on opening the app, on
 * tapping the user panel and on tapping a bike marker. It also checks the login screen's phone
 * number checks before the code screen is opened with the phone number, for a result.
 */
package com.cylazo.trip

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import backend.TripBackend
import com.amap.api.maps.MapView
import com.cylazo.trip.activity.CheckVerificationActivity
import com.cylazo.trip.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun loggedOutTheMapSendsTheAccountAndABikeTapToLogin() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG + 0.001, HERE_AREA)
        val main = startApp()
        // Opening the app without a rider goes straight to login.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        main.findViewById<LinearLayout>(R.id.ll_userInfo).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        val map = main.findViewById<MapView>(R.id.map).map
        // The marker is found by its title, which is the bike id.
        map.performMarkerClick(map.mapScreenMarkers.first { it.title == "100001" })
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun onlyAWellFormedPhoneGoesOnToTheCodeScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.edit_phone)
        val next = login.findViewById<View>(R.id.tv_next)
        next.performClick()
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        // The number has 11 digits but does not have the expected format, so it is refused with a
        // different toast than the empty field and no screen is started.
        phone.setText("12345678901")
        next.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        phone.setText("13800001111")
        next.performClick()
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals(CheckVerificationActivity::class.java.name, started.intent.component?.className)
        // The code screen is started for a result with request code 1011 and gets the phone number
        // as an extra.
        assertEquals(1011, started.requestCode)
        assertEquals("13800001111", started.intent.getStringExtra("phone"))
    }
}
