/*
 * Exercises the change-phone screen for a logged-in rider. A verification code is requested for
 * the new number, and submitting that code together with the current number moves the account's
 * uid to the new number. The same success clears the in-memory and cached user info and starts the
 * login screen. Input that is empty or shorter than six digits is refused on the screen, while a
 * six-digit wrong code reaches the server and leaves the account unchanged.
 */
package com.cylazo.trip

import android.widget.EditText
import android.widget.TextView
import app.config.ApiEndpoints
import backend.TripBackend
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.activity.ReplacementPhoneActivity
import com.cylazo.trip.utils.UserCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReplacementPhoneTest {
    /**
     * The number every test moves to; the current number typed is 13800001111, the account that
     * loggedInRider leaves logged in.
     */
    private val newPhone = "13900002222"

    /**
     * Resets the backend and logs a rider in before building the activity, so each test starts
     * from the same account.
     */
    private fun screen(): ReplacementPhoneActivity {
        freshWorld()
        loggedInRider()
        return Robolectric.buildActivity(ReplacementPhoneActivity::class.java).setup().get()
    }

    /**
     * Overwrites all three fields on each call, so a later fill replaces whatever an earlier one
     * typed.
     */
    private fun ReplacementPhoneActivity.fill(current: String, new: String, code: String) {
        findViewById<EditText>(R.id.edit_current_phone).setText(current)
        findViewById<EditText>(R.id.edit_update_phone).setText(new)
        findViewById<EditText>(R.id.edit_vertification).setText(code)
    }

    @Test
    fun theCodeSentToTheNewNumberMovesTheAccountThereAndAsksForALogin() {
        val screen = screen()
        // The current number and the code are left empty because requesting a code needs only the
        // new number.
        screen.fill("", newPhone, "")
        val getCode = screen.findViewById<TextView>(R.id.view_count_down)
        getCode.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "获取验证码成功" }
        // The code request must carry type 5; the code it produces is later read back with
        // sentCode for the new number.
        assertEquals("5", TripBackend.lastCall("api/User/GetCode").param("type"))
        // Once a code has been sent, the countdown view stops taking taps, so the request cannot
        // be repeated at once.
        assertFalse(getCode.isClickable)

        screen.fill("13800001111", newPhone, TripBackend.sentCode(newPhone)!!)
        screen.findViewById<TextView>(R.id.tv_submit).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "修改成功" }
        // The user record is now keyed by the new number but keeps the uid built from the old one,
        // and the old key is gone.
        assertEquals("uid-13800001111", TripBackend.users[newPhone]?.uid)
        assertNull(TripBackend.users["13800001111"])
        // Success logs the rider out: both the app's user info and its cached copy are cleared
        // before login is started.
        assertNull(App.userInfo)
        assertNull(UserCache.getObject(screen, ApiEndpoints.userInfoKey))
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }

    @Test
    fun badInputIsRefusedBeforeOrByTheServer() {
        val screen = screen()
        val submit = screen.findViewById<TextView>(R.id.tv_submit)
        // An empty new number is refused with a toast and no wait is needed, so no request is
        // made.
        screen.fill("13800001111", "", "")
        submit.performClick()
        assertEquals("请输入需要更换的手机号码", ShadowToast.getTextOfLatestToast())
        // Three digits fail the six-digit check on the device, again synchronously.
        screen.fill("13800001111", newPhone, "123")
        submit.performClick()
        assertEquals("请输入6位数的验证码", ShadowToast.getTextOfLatestToast())
        // Six digits pass the local checks, so only the server can reject this code, which is why
        // its toast is awaited.
        screen.fill("13800001111", newPhone, "123456")
        submit.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A refused change leaves the logged-in account in place and the screen open.
        assertEquals("13800001111", App.userInfo?.account)
        assertFalse(screen.isFinishing)
    }
}
