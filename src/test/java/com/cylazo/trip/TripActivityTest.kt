/*
 * Tests the trip list reached from the map's trip entry. Paid trips arrive ten per page, newest
 * first, and the second page is asked for from the oldest start shown. An empty history shows only
 * the empty view. An unpaid trip sits in a top block until it is paid from the balance in
 * TripDetailActivity. setUp logs in a rider holding 20.0 and places bike 100001 at HERE.
 */
package com.cylazo.trip

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiEndpoints.myTripPath
import backend.TripBackend
import backend.time
import com.chad.library.adapter.base.BaseQuickAdapter
import com.cylazo.trip.activity.TripActivity
import com.cylazo.trip.activity.TripDetailActivity
import com.cylazo.trip.model.MyTripBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TripActivityTest {
    private lateinit var rider: com.cylazo.trip.model.UserInfo

    @Before
    fun setUp() {
        freshWorld()
        rider = loggedInRider()
        TripBackend.addBike("100001", HERE_LAT, HERE_LNG, HERE_AREA)
    }

    private fun openTrips(): TripActivity {
        val main = startApp()
        main.findViewById<View>(R.id.rl_trip).performClick()
        return follow(main, TripActivity::class.java)
    }

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun paidTripsPageOnByStartTimeAndARowOpensItsDetail() {
        // Twelve paid trips, R200 to R211, start 60, 120 and so on up to 720 minutes ago. R200 is
        // therefore the newest, and the expected list order matches their creation order.
        val paid = (0 until 12).map { finishedTrip("R${200 + it}", rider.uid, 60L * (it + 1), paid = true) }
        val trips = openTrips()
        val list = trips.findViewById<RecyclerView>(R.id.rec_trip)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as BaseQuickAdapter<MyTripBean, *>
        // The first page holds R200 to R209.
        awaitMain { adapter.data.size == 10 } // the first page, which replaces the adapter's list
        // Scrolling to the last row reaches the load-more row, which asks for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1) // down to the load-more row
        awaitMain { adapter.data.size == 12 }
        assertEquals(paid.map { it.orderno }, adapter.data.map { it.orderno })
        // The second myTripPath call carries an etime equal to R209's start, the oldest trip on
        // the first page, in the format that time produces.
        assertEquals(time(paid[9].start), TripBackend.calls.filter { it.path == myTripPath }[1].param("etime"))

        list.scrollToPosition(0)
        // The looper is idled so the list lays out again from the top before row 0 is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The newest trip costs 2.5: its start price of 1.5 plus 1.0 for the 20-minute ride.
        assertEquals("2.5元", row.findViewById<TextView>(R.id.item_mytripa_rv_ordercount_tv).text)
        row.performClick()
        assertEquals(102, shadowOf(trips).peekNextStartedActivityForResult().requestCode)
        val detail = follow(trips, TripDetailActivity::class.java)
        awaitMain { text(detail, R.id.mytripdetail_orderno_tv) == "R200" }
    }

    @Test
    fun withNoTripsTheEmptyViewShows() {
        val trips = openTrips()
        awaitMain { TripBackend.calls.any { it.path == myTripPath } }
        // awaitAnswers lets the empty answer reach the list before the item count is read.
        awaitAnswers()
        assertEquals(1, trips.findViewById<RecyclerView>(R.id.rec_trip).adapter!!.itemCount) // the empty view
        assertEquals(View.GONE, trips.findViewById<View>(R.id.mytripa_nopayorder_ly).visibility)
    }

    @Test
    fun theUnpaidTripIsPaidFromTheBalanceAndLeavesTheTopBlock() {
        // R300 started 30 minutes ago and lasted 20 minutes, so the block should show 20 minutes
        // and 2.5.
        val unpaid = finishedTrip("R300", rider.uid, 30, paid = false)
        val trips = openTrips()
        val block = trips.findViewById<View>(R.id.mytripa_nopayorder_ly)
        awaitMain { block.visibility == View.VISIBLE }
        assertEquals("20分", text(trips, R.id.item_mytripa_rv_ordercosetime_tv))
        assertEquals("2.5元", text(trips, R.id.mytripa_nopayordercount_tv))

        block.performClick()
        val request = shadowOf(trips).peekNextStartedActivityForResult()
        val detail = follow(trips, TripDetailActivity::class.java)
        assertEquals("待支付 2.5元", text(detail, R.id.mytripdetail_payprice_tv))
        detail.findViewById<View>(R.id.mytripdetail_pay_btn).performClick()
        awaitMain { detail.isFinishing }
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast())
        // The rider object is the backend's own, so its balance shows the payment, 20.0 − 2.5 =
        // 17.5, and paystatus 1 marks the order paid.
        assertEquals(listOf(1, 17.5), listOf(unpaid.paystatus, rider.amount))

        // The detail's result is handed back by hand, with no intent, as the trip list receives it
        // after the detail finishes; the block then hides.
        shadowOf(trips).receiveResult(request.intent, shadowOf(detail).resultCode, null)
        assertEquals(View.GONE, block.visibility)
    }
}
