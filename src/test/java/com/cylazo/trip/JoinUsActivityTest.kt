/*
 * Fills in and submits the franchise enquiry form under Robolectric. It checks that an SMS code is
 * requested and used, and that the enquiry reaches the backend. openForm builds the screen and can
 * fill in name, phone, work type and budget. tap clicks a view and waits for the toast it is
 * expected to raise. The second test walks through the form's checks in the order they are
 * applied, and no enquiry may be stored.
 */
package com.cylazo.trip

import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import app.config.ApiEndpoints
import backend.TripBackend
import backend.franchiseEnquiries
import com.cylazo.trip.R.id.joinusa_budget_rg
import com.cylazo.trip.R.id.joinusa_cosephone_et
import com.cylazo.trip.R.id.joinusa_getcode_tv
import com.cylazo.trip.R.id.joinusa_getdata_img
import com.cylazo.trip.activity.JoinUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JoinUsActivityTest {
    private val phone = "13900002222"

    @Before
    fun setUp() = freshWorld()

    private fun JoinUsActivity.type(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    /**
     * Clicks the view, then waits until the latest toast has the expected text. A click that
     * raises some other toast never satisfies the wait.
     */
    private fun JoinUsActivity.tap(id: Int, toast: String) {
        findViewById<android.view.View>(id).performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == toast }
    }

    /**
     * With filled set, the second child of both radio groups is checked. The first test shows that
     * this gives the industry and budget values expected in the stored enquiry.
     */
    private fun openForm(filled: Boolean = true) = Robolectric.buildActivity(JoinUsActivity::class.java).setup().get().apply {
        if (!filled) return@apply
        type(R.id.joinusa_username_et, "张三")
        type(R.id.joinusa_contactphone_et, phone)
        findViewById<RadioGroup>(R.id.joinusa_worktype_rg).getChildAt(1).performClick()
        findViewById<RadioGroup>(joinusa_budget_rg).getChildAt(1).performClick()
    }

    @Test
    fun anEnquiryWithItsSmsCodeIsSentAndCounted() {
        val join = openForm()
        // The screen loads its enquiry count when it opens, and a fresh world starts at 0.
        awaitMain { join.findViewById<TextView>(R.id.joinusa_franchisercount_tv).text == "0人获取项目资料 --" }
        join.tap(joinusa_getcode_tv, "获取验证码成功")
        // The code request is sent with type "6".
        assertEquals("6", TripBackend.lastCall(ApiEndpoints.codePath).param("type"))
        // Types in the code the backend recorded as sent to this phone, so submitting with it
        // succeeds.
        join.type(joinusa_cosephone_et, TripBackend.sentCode(phone)!!)
        join.tap(joinusa_getdata_img, "提交成功")
        // Exactly one enquiry is stored, with name, phone, industry and budget under these keys.
        assertEquals(mapOf("name" to "张三", "tel" to phone, "industry" to "零售", "budget" to "10-50万"), franchiseEnquiries.single())
        assertTrue(join.isFinishing)
    }

    @Test
    fun anEmptyFormOrAWrongCodeIsRefused() {
        val empty = openForm(filled = false)
        // On an empty form, submitting is refused first for the missing name.
        empty.tap(joinusa_getdata_img, "名字不能为空")
        empty.type(R.id.joinusa_username_et, "张三")
        // With a name but no phone, asking for a code is refused.
        empty.tap(joinusa_getcode_tv, "手机号不能为空")
        val join = openForm()
        // Clearing the budget group means that a form valid in every other way fails only on the
        // budget.
        join.findViewById<RadioGroup>(joinusa_budget_rg).clearCheck()
        join.tap(joinusa_getdata_img, "预算不能为空")
        join.findViewById<RadioGroup>(joinusa_budget_rg).getChildAt(0).performClick()
        join.tap(joinusa_getdata_img, "验证码不能为空")
        // A code the backend never sent is refused, so the screen stays open and nothing is
        // stored.
        join.type(joinusa_cosephone_et, "0000")
        join.tap(joinusa_getdata_img, "验证码错误")
        assertFalse(join.isFinishing)
        assertTrue(franchiseEnquiries.isEmpty())
    }
}
