/*
 * Drives the account screens through Robolectric. A certified rider opened from the map sees a
 * masked phone, a real-name row that starts nothing, and a phone-change path. An uncertified rider
 * is sent to real-name authentication instead.
 */
package com.cylazo.trip

import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylazo.trip.activity.CurrentPhoneActivity
import com.cylazo.trip.activity.ReplacementPhoneActivity
import com.cylazo.trip.activity.UserInfoActivity
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Test
    fun theAccountShowsTheMaskedPhoneAndLeadsToChangingIt() {
        freshWorld()
        // The phone 13912345678 keeps its first three and last four digits, which gives
        // 139****5678 below.
        loggedInRider("13912345678")
        val main = startApp()
        main.findViewById<LinearLayout>(R.id.ll_userInfo).performClick()
        val info = follow(main, UserInfoActivity::class.java)
        assertEquals("139****5678", info.findViewById<TextView>(R.id.tv_phone).text)
        assertEquals("已认证", info.findViewById<TextView>(R.id.tv_auth_state).text)
        info.findViewById<RelativeLayout>(R.id.rl_real_name).performClick()
        // For a certified rider, tapping the real-name row must start no activity at all.
        assertNull(shadowOf(info).nextStartedActivity)

        info.findViewById<RelativeLayout>(R.id.rl_phone).performClick()
        val current = follow(info, CurrentPhoneActivity::class.java)
        assertEquals("当前手机号码：139****5678", current.findViewById<TextView>(R.id.tv_current_phone).text)
        current.findViewById<TextView>(R.id.btn_update_phone).performClick()
        // Only the intent that was started is checked; the replacement screen itself is never
        // created.
        assertEquals(ReplacementPhoneActivity::class.java.name, shadowOf(current).nextStartedActivity.component?.className)
    }

    @Test
    fun anUncertifiedRiderIsSentToRealNameAuth() {
        freshWorld()
        // The uncertified user is saved before the screen is built, so the screen reads it when it
        // is created.
        App.saveUserInfo(loggedInRider().copy(certify = false))
        // setup() runs create, start and resume directly, without passing through the map screen.
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("未认证", info.findViewById<TextView>(R.id.tv_auth_state).text)
        info.findViewById<RelativeLayout>(R.id.rl_real_name).performClick()
        assertEquals(RealNameAuthActivity::class.java.name, shadowOf(info).nextStartedActivity.component?.className)
    }
}
