/*
 * Covers phone login with an SMS code. A code is requested on opening, and a full code logs in
 * without a button press. The result closes the login screen and the map then shows the masked
 * account, which comes back after a restart. A code typed before the first location fix, or a
 * short or wrong code, does not log in.
 */
package com.cylazo.trip

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.TripBackend
import com.cylazo.trip.activity.CheckVerificationActivity
import com.cylazo.trip.activity.LoginActivity
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.widget.VerifyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckVerificationTest {
    private val phone = "13800001111"

    /**
     * Puts character i of the code into cell i of the VerifyEditText, one character per cell.
     */
    private fun type(screen: Activity, code: String) {
        val cells = screen.findViewById<VerifyEditText>(R.id.veriFyeditText)
        code.forEachIndexed { i, c -> (cells.getChildAt(i) as EditText).setText(c.toString()) }
    }

    /** The code screen as LoginActivity opens it, once its code has been sent. */
    private fun codeScreen(): CheckVerificationActivity {
        val intent = Intent(App.instance, CheckVerificationActivity::class.java).putExtra("phone", phone)
        val screen = Robolectric.buildActivity(CheckVerificationActivity::class.java, intent).setup().get()
        // Opening the screen requests a code; the success toast marks that it was sent.
        awaitMain { ShadowToast.getTextOfLatestToast() == "获取验证码成功" }
        return screen
    }

    @Test
    fun theCodeSentLogsInAndTheMapShowsTheAccount() {
        freshWorld()
        // The rider exists on TripBackend only, so nothing about them is stored locally before
        // login.
        TripBackend.users[phone] = UserInfo("uid-1", phone, 1, true, 20.0, 0.0, false, 0, "", 0)
        val main = startApp()
        val login = follow(main, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.edit_phone).setText(phone)
        login.findViewById<TextView>(R.id.tv_next).performClick()
        val check = follow(login, CheckVerificationActivity::class.java)
        awaitMain { ShadowToast.getTextOfLatestToast() == "获取验证码成功" }
        // The code request is sent with type "4".
        assertEquals("4", TripBackend.lastCall("api/User/GetCode").param("type"))
        // Two seconds into the countdown, the resend text shows seconds left and cannot be
        // clicked.
        passTime(2000)
        val resend = check.findViewById<TextView>(R.id.tv_get_verification_code)
        assertTrue(resend.text.endsWith("s重新获取"))
        assertFalse(resend.isClickable)

        // Typing all six digits submits by itself; the login button is never pressed.
        type(check, TripBackend.sentCode(phone)!!)
        awaitMain { check.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // Delivering RESULT_OK is what makes the login screen finish as well.
        shadowOf(login).receiveResult(check.intent, Activity.RESULT_OK, null)
        assertTrue(login.isFinishing)
        // The map reads the account again on resume, which turns 13800001111 into 138****1111.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        awaitMain { main.findViewById<TextView>(R.id.tv_phone).text == "138****1111" }

        App.userInfo = null // the process ends; the next start finds the saved user
        val again = startApp()
        // No activity is started, so no login screen is opened: the saved user is found.
        assertNull(shadowOf(again).nextStartedActivity)
        awaitMain { again.findViewById<TextView>(R.id.tv_phone).text == "138****1111" }
    }

    @Test
    fun aCodeTypedBeforeTheFirstFixAsksToTryAgainAndThenLogsIn() {
        freshWorld()
        val intent = Intent(App.instance, CheckVerificationActivity::class.java).putExtra("phone", phone)
        // The screen is resumed but not made visible, so no location fix has arrived yet.
        val opening = Robolectric.buildActivity(CheckVerificationActivity::class.java, intent).create().start().resume()
        val end = System.currentTimeMillis() + 10000
        // The code request runs off the main thread, so this polls real time, for up to 10 s,
        // until TripBackend holds a code.
        while (TripBackend.sentCode(phone) == null && System.currentTimeMillis() < end) Thread.sleep(20)
        type(opening.get(), TripBackend.sentCode(phone)!!) // the location has not reported yet
        // A correct code is refused while there is no location, and no user is saved.
        assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast())
        assertNull(App.userInfo)
        opening.visible() // the first fix arrives
        // With the fix in, the button retries the code that was already typed.
        opening.get().findViewById<TextView>(R.id.checkcodea_login_btn).performClick()
        awaitMain { opening.get().isFinishing }
        assertEquals(phone, App.userInfo?.account)
    }

    @Test
    fun aWrongOrShortCodeDoesNotLogIn() {
        freshWorld()
        val check = codeScreen()
        // Two digits fail the six-digit check before any request is sent.
        type(check, "12")
        check.findViewById<TextView>(R.id.checkcodea_login_btn).performClick()
        assertEquals("请输入6位数字验证码", ShadowToast.getTextOfLatestToast())
        // Whatever code was sent, this picks a different six-digit code, so it is always wrong.
        type(check, if (TripBackend.sentCode(phone) == "000000") "111111" else "000000")
        awaitMain { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A wrong code leaves the screen open and no user logged in.
        assertFalse(check.isFinishing)
        assertNull(App.userInfo)
    }
}
