/*
 * Tests TripDetailActivity opened with a trip's bean, as the trip list opens it. A paid trip shows
 * its charges, its track as one polyline with markers at its ends, and its start and end
 * addresses. With no network the addresses stay blank. An unpaid trip offers to pay even before
 * the app parameters load. A balance too small for the fee leads to the pay-again dialog, where an
 * unfinished outside payment leaves the order unpaid.
 */
package com.cylazo.trip

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import app.config.ApiEndpoints
import backend.RideOrder
import backend.TripBackend
import backend.standardParams
import com.amap.api.maps.MapView
import com.cylazo.trip.activity.TripDetailActivity
import com.cylazo.trip.widget.OrderPayAgainDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TripDetailActivityTest {
    private lateinit var rider: com.cylazo.trip.model.UserInfo

    @Before
    fun setUp() {
        freshWorld()
        rider = loggedInRider()
        TripBackend.addBike("100001", HERE_LAT, HERE_LNG, HERE_AREA)
        App.appParam = standardParams // as the map loads it at the start
    }

    /** The detail as the trip list opens it for a row. */
    private fun open(order: RideOrder) = Robolectric.buildActivity(TripDetailActivity::class.java,
        Intent().putExtra("key_orderinfo", order.tripBean())).setup().get()

    private fun text(screen: TripDetailActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun aPaidTripShowsItsTrackAndCharges() {
        val screen = open(finishedTrip("R200", rider.uid, 60, paid = true))
        // Charges and the order number arrive asynchronously. 1.0 is the time fee for the
        // 20-minute ride beyond its start price of 1.5.
        awaitMain { text(screen, R.id.mytripdetail_overtimeprice_tv) == "时长费: 1.0元" && text(screen, R.id.mytripdetail_orderno_tv) == "R200" }
        assertEquals("起步价: 1.5元", text(screen, R.id.mytripdetail_costprice_tv))
        assertEquals("支付方式: 余额", text(screen, R.id.mytripdetail_paytype_tv))
        val map = screen.findViewById<MapView>(R.id.mytripdetail_mapview).map
        // The polyline points are the stored track as is: HERE, and then 0.005 degrees north of
        // it.
        assertEquals(listOf(HERE_LAT to HERE_LNG, HERE_LAT + 0.005 to HERE_LNG), map.polylines.single().points.map { it.latitude to it.longitude })
        // The GPS start and end land on the line's ends on the map.
        val ends = map.mapScreenMarkers.map { it.position }
        assertEquals(HERE_LAT, ends[0].latitude, 1e-5)
        assertEquals(HERE_LAT + 0.005, ends[1].latitude, 1e-5)
        // Addresses are looked up after the map loads, so the looper runs until the end address
        // shows 30.279, from 30.2741 + 0.005. The start shows 30.274.
        awaitMain { text(screen, R.id.mytripdetail_endlocation_tv).startsWith("终点: 30.279") }
        assertTrue(text(screen, R.id.mytripdetail_orderstartlocation_tv).startsWith("起点: 30.274"))
    }

    @Test
    fun anAddressSearchWithNoNetworkLeavesTheAddressesBlank() {
        // A null active network makes ConnectivityManager report no connection for the rest of the
        // test.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val screen = open(finishedTrip("R201", rider.uid, 60, paid = true))
        // The drawn polyline shows that the track has loaded, and half a second more gives the
        // address lookups time to come back.
        awaitMain { screen.findViewById<MapView>(R.id.mytripdetail_mapview).map.polylines.isNotEmpty() }
        passTime(500)
        assertEquals("", text(screen, R.id.mytripdetail_orderstartlocation_tv))
        assertEquals("", text(screen, R.id.mytripdetail_endlocation_tv))
    }

    @Test
    fun anUnpaidTripOpenedBeforeTheAppParametersLoadOffersToPay() {
        // Undoes the parameters set in setUp, so the screen opens as if the map had not loaded
        // them yet.
        App.appParam = null
        val screen = open(finishedTrip("R300", rider.uid, 30, paid = false))
        assertEquals("去支付", text(screen, R.id.mytripdetail_pay_btn))
    }

    @Test
    fun tooLittleBalanceOffersOtherWaysAndAnUnfinishedAlipayLeavesItUnpaid() {
        // The rider is the backend's own object, so the payment checks this 1.0 balance against
        // the 2.5 due.
        rider.amount = 1.0
        val order = finishedTrip("R300", rider.uid, 30, paid = false)
        val screen = open(order)
        screen.findViewById<View>(R.id.mytripdetail_pay_btn).performClick()
        awaitMain { ShadowDialog.getLatestDialog() is OrderPayAgainDialog }
        assertEquals("余额不足,请先充值", ShadowToast.getTextOfLatestToast())
        val dialog = ShadowDialog.getLatestDialog() as OrderPayAgainDialog
        passTime(500)
        // Picks the row whose id names Alipay and submits; the backend records the payment request
        // with paytype "2".
        dialog.findViewById<View>(R.id.selectpaytype_end_alipay_rl)!!.performClick()
        dialog.findViewById<View>(R.id.dialog_orderpayagain_submit_btn)!!.performClick()
        awaitMain { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertEquals("2", TripBackend.lastCall(ApiEndpoints.payOrderV2Path).param("paytype"))
        // With the payment unfinished, the order stays at paystatus 0 and the detail screen stays
        // open.
        assertEquals(0, order.paystatus)
        assertFalse(screen.isFinishing)
    }
}
