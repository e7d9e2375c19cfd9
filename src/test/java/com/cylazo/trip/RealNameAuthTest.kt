/*
 * Tests RealNameAuthActivity, where a rider enters a name and an ID card number to be certified.
 * The first test reaches the form through the map's scan button, which sends an uncertified rider
 * there. It checks that certification updates both the backend's user and App.userInfo and then
 * moves on to DepositRechargeActivity. The second test covers the form's own checks on the input
 * and a number that the backend refuses.
 */
package com.cylazo.trip

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.config.ApiEndpoints
import backend.TripBackend
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RealNameAuthTest {
    /**
     * Fills both fields and presses submit, so each call to fill is one submission.
     */
    private fun fill(auth: Activity, name: String, id: String) {
        auth.findViewById<EditText>(R.id.edit_name).setText(name)
        auth.findViewById<EditText>(R.id.edit_id_cardNum).setText(id)
        auth.findViewById<View>(R.id.btn_submit).performClick()
    }

    @Test
    fun anUncertifiedRiderCertifiesFromTheScanGateAndIsSentOnToTheDeposit() {
        freshWorld()
        val rider = uncertifiedRider()
        val main = startApp()
        // Drains every activity the map started by itself, so the next one taken is the one opened
        // by the scan button.
        while (shadowOf(main).nextStartedActivity != null) Unit // the map's own first jump
        main.findViewById<View>(R.id.img_scan_code).performClick()
        val auth = follow(main, RealNameAuthActivity::class.java)
        passTime(1000)
        fill(auth, "张三", "11010519491231002X")
        awaitStarted(auth)
        assertEquals(DepositRechargeActivity::class.java.name, shadowOf(auth).nextStartedActivity.component?.className)
        assertEquals("张三", TripBackend.lastCall(ApiEndpoints.certifyPath).param("user_name"))
        // rider is read after the request, so the backend must have changed that very object, and
        // the client must have changed App.userInfo to match.
        assertTrue(rider.certify)
        assertTrue(App.userInfo!!.certify)
        // The form also sets RESULT_OK before moving on.
        assertEquals(Activity.RESULT_OK, shadowOf(auth).resultCode)
    }

    @Test
    fun anEmptyNameOrMalformedIdSendsNothingAndARefusedIdLeavesTheRiderUncertified() {
        freshWorld()
        val rider = uncertifiedRider()
        val auth = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup().get()
        passTime(1000)
        fill(auth, "", "11010519491231002X")
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        fill(auth, "张三", "")
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast())
        // A 13-character number is rejected before any request is sent, as the absence of calls to
        // certifyPath shows.
        fill(auth, "张三", "1101051949123")
        passTime(500)
        assertTrue(TripBackend.calls.none { it.path == ApiEndpoints.certifyPath })
        fill(auth, "张三", "110105194912310021") // well formed, wrong check digit
        // The backend's refusal appears as a toast. The rider stays uncertified and the form stays
        // open for another try.
        awaitMain { ShadowToast.getTextOfLatestToast() == "身份证号码不正确" }
        assertFalse(rider.certify)
        assertFalse(auth.isFinishing)
    }
}
