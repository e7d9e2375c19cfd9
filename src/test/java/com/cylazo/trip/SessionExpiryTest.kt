/*
 * Checks that a stored session the backend no longer recognises is dropped at start-up. Exactly
 * one alert appears on MainActivity, and the in-memory user is cleared. The alert's button opens
 * LoginActivity. A second launch then finds no stored user, shows no alert and sends no token
 * header.
 */
package com.cylazo.trip

import android.app.AlertDialog
import android.content.ContextWrapper
import android.content.DialogInterface
import backend.TripBackend
import com.cylazo.trip.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    @Test
    fun anExpiredSessionShowsOneAlertWhoseButtonOpensLogin() {
        freshWorld()
        loggedInRider()
        TripBackend.users.clear() // the server no longer knows the token
        val main = startApp()
        // Shown dialogs pile up over the run, so only alerts whose base context is this
        // MainActivity are counted.
        val alerts = ShadowDialog.getShownDialogs().filter { it is AlertDialog && (it.context as ContextWrapper).baseContext === main }
        assertEquals(1, alerts.size)
        val alert = alerts[0] as AlertDialog
        assertEquals("登录已过期，请重新登录", shadowOf(alert).message)
        assertNull(App.userInfo)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitStarted(main)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        // The stored copy went with it: a restart lands logged out, with no alert and no token sent.
        TripBackend.calls.clear()
        // The recorded calls were cleared just before, so the header check below covers only this
        // second launch.
        val again = startApp()
        assertTrue(ShadowDialog.getShownDialogs().none { it is AlertDialog && (it.context as ContextWrapper).baseContext === again })
        assertNull(App.userInfo)
        // The isNotEmpty part keeps the no-token check from passing when no request was made at
        // all.
        assertTrue(TripBackend.calls.isNotEmpty() && TripBackend.calls.none { "token" in it.headers })
    }
}
