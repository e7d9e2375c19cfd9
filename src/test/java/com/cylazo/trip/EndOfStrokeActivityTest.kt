/*
 * Drives the end-of-ride summary screen under Robolectric against the in-process trip backend.
 * Every test starts from one unpaid ride that setUp prices and stores, and one screen opened on
 * it. The pay helper goes through the screen's pay button, the payment-method dialog and its
 * submit button in that order. The tests then check the charges shown, a balance payment that
 * closes the screen, and WeChat and Alipay attempts that leave the ride unpaid.
 */
package com.cylazo.trip

import android.content.Intent
import android.widget.TextView
import backend.*
import com.cylazo.trip.activity.EndOfStrokeActivity
import com.cylazo.trip.widget.OrderPayAgainDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EndOfStrokeActivityTest {
    /**
     * The stored ride the screen is opened on; tests read its paystatus after paying because the
     * backend updates this same object in orders.
     */
    private lateinit var order: RideOrder
    private lateinit var screen: EndOfStrokeActivity

    /** A ride of 29 started minutes returned outside a site, unpaid, as the ride screen hands it on. */
    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT, HERE_LNG, HERE_AREA)
        val now = System.currentTimeMillis()
        order = RideOrder("R1", loggedInRider().uid, "100001", HERE_AREA).apply {
            // Start and end bracket exactly 29 minutes, and the 5.0 traffic fare is what the
            // screen later shows as a separate charge.
            start = now - 29 * 60000L; end = now; orderstatus = 2; trafficfare = 5.0
        }
        // charge fills costprice from the standard parameters; the assertions below expect 2.5 for
        // these 29 minutes.
        charge(order, standardParams)
        // The amount due is the ride price plus the traffic fare, here 2.5 + 5.0 = 7.5, which is
        // the final amount the screen must show.
        order.amount = order.costprice + order.trafficfare
        orders.add(order)
        // Set before the activity is built so the screen finds the parameters already loaded;
        // anUnpaidRideOpenedBeforeTheAppParametersLoadOffersToPay clears this to cover the other
        // case.
        App.appParam = standardParams
        // The screen takes two extras: a map with the bike id and order number, and the full order
        // bean.
        screen = Robolectric.buildActivity(EndOfStrokeActivity::class.java, Intent()
            .putExtra("order", hashMapOf("vid" to "100001", "orderno" to "R1")).putExtra("orderbean", order.bean())).setup().get()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Clicks the pay button, takes the dialog that appears, picks the row whose id is given as the
     * method, then submits; the caller gets the dialog back to check whether it closed.
     */
    private fun pay(method: Int): OrderPayAgainDialog {
        screen.findViewById<android.view.View>(R.id.endofridinga_paybtn_sl).performClick()
        // Fails with a ClassCastException if the pay button shows no dialog or some other dialog.
        val dialog = ShadowDialog.getLatestDialog() as OrderPayAgainDialog
        dialog.findViewById<android.view.View>(method)!!.performClick()
        dialog.findViewById<android.view.View>(R.id.dialog_orderpayagain_submit_btn)!!.performClick()
        return dialog
    }

    @Test
    fun theRidesSummaryAndChargesAreShownAndTheBalanceATestGavePaysIt() {
        // 2.5 for the ride, 5.0 traffic fare and 7.5 to pay match the sums worked out in setUp.
        assertEquals("合计2.5元", text(R.id.endofridinga_amount_tv))
        assertEquals("5.0元", text(R.id.endofridinga_trafficfare_tv))
        assertEquals("7.5元", text(R.id.endofridinga_finalamount_tv))
        assertEquals("待支付金额", text(R.id.endofridinga_finalamounttitle_tv))
        assertEquals("去支付", text(R.id.endofridinga_paybtn_tv))
        // The time price shows up later than the other fields, so this waits for it. Together with
        // the 1.5 start price it makes up the 2.5 ride price.
        awaitMain { text(R.id.endofridinga_timeprice_tv) == "1.0元" }
        assertEquals("1.5元", text(R.id.endofridinga_startprice_tv))

        val dialog = pay(R.id.selectpaytype_end_balancepay_rl)
        // A successful balance payment ends the screen, so waiting for finishing also waits for
        // the payment to come back.
        awaitMain { screen.isFinishing }
        assertFalse(dialog.isShowing)
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals(1, order.paystatus)
        // 7.5 has been taken from the rider's balance, which leaves 12.5.
        assertEquals(12.5, TripBackend.users["13800001111"]!!.amount, 0.0)
    }

    /**
     * If the parameters are missing when the screen opens, it must still offer to pay rather than
     * show some other state.
     */
    @Test
    fun anUnpaidRideOpenedBeforeTheAppParametersLoadOffersToPay() {
        App.appParam = null
        // Reuses the intent built in setUp, so the same ride is shown a second time, now without
        // parameters.
        screen = Robolectric.buildActivity(EndOfStrokeActivity::class.java, screen.intent).setup().get()
        assertEquals("去支付", text(R.id.endofridinga_paybtn_tv))
    }

    @Test
    fun weChatWithoutTheAppInstalledLeavesTheRideUnpaid() {
        pay(R.id.selectpaytype_end_wxpay_rl)
        assertEquals("请先安装微信后再支付", ShadowToast.getTextOfLatestToast())
        // Lets time pass so that anything still queued would have run, then checks that the ride
        // was not marked paid and the screen stayed open.
        passTime(500)
        assertEquals(0, order.paystatus)
        assertFalse(screen.isFinishing)
    }

    @Test
    fun anAlipayPaymentThatIsNotCompletedLeavesTheRideUnpaid() {
        pay(R.id.selectpaytype_end_alipay_rl)
        // The Alipay flow is never completed here, so the failure toast is what ends the attempt.
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付失败" }
        // The PayOrder call still went out, with "2" as the pay type for Alipay.
        assertEquals("2", TripBackend.lastCall("app/V2.0/Order/PayOrder").param("paytype"))
        assertEquals(0, order.paystatus)
        assertFalse(screen.isFinishing)
    }
}
