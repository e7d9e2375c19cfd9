/*
 * Drives the in-ride screen against a backend seeded with one bike, a service area, a return site,
 * a no-parking zone and an order that the test holds so it can read the order's status. It checks
 * what the screen shows and draws, the temporary lock, ring and unlock commands, that resuming
 * does not draw the area twice, and that the screen loads even when no ride is passed in. Ending
 * the ride at the site pays it from the balance. Ending it outside the site adds a dispatch fee
 * that a low balance cannot cover, which leaves the ride unpaid.
 */
package com.cylazo.trip

import android.content.Intent
import android.widget.TextView
import app.config.ApiEndpoints
import backend.*
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapView
import com.cylazo.trip.activity.EndOfStrokeActivity
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.model.GetRidingOrderBean
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.model.ServiceArea
import com.cylazo.trip.model.Site
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RidingInActivityTest {
    /**
     * The return site lies 0.003 degrees of latitude north of the start; the return test moves the
     * device there.
     */
    private val siteLat = HERE_LAT + 0.003
    /**
     * This is the same object the backend stores, so status changes caused by the screen can be
     * read from it directly.
     */
    private lateinit var order: RideOrder

    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT, HERE_LNG, HERE_AREA)
        // A square 3000 wide around the start keeps the whole ride inside the service area.
        serviceAreas.add(ServiceArea(HERE_AREA, square(HERE_LAT, HERE_LNG, 3000.0)))
        returnSites.add(Site("S1", "西湖站", square(siteLat, HERE_LNG, 40.0), 10, 1, 2))
        noParkingZones.add(Site("N1", "湖滨禁停", square(HERE_LAT - 0.002, HERE_LNG, 30.0), 0, 2, 0))
        // Status 1 is the riding state; the temporary lock changes it to 5 and unlocking returns
        // it to 1.
        order = RideOrder("R1", loggedInRider().uid, "100001", HERE_AREA).apply {
            orderstatus = 1; start = System.currentTimeMillis(); track.add(com.cylazo.trip.model.OrderTrack(HERE_LNG, HERE_LAT))
        }
        orders.add(order)
        App.mLocation = AMapLocation("gps").apply { latitude = HERE_LAT; longitude = HERE_LNG } // the map's my-location, where the ride began
    }

    /** The ride screen as the unlock opens it. */
    private fun ride() = Robolectric.buildActivity(RidingInActivity::class.java, Intent()
        .putExtra("ridingOrder", RidingOrder("40.0", "", "R1", 1, "", "51.6", "100001", 80.0))
        .putExtra("key_fromunlock", true)).setup().get()

    private fun text(screen: RidingInActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Waits until a dialog is showing before confirming, because the dialog appears only after the
     * screen has handled the tap.
     */
    private fun confirmDialog() {
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_commondialog_confirm_btn).performClick()
    }

    @Test
    fun theRideShowsTheBikeAndTheSitesAroundAndTheBikeIsLockedForAWhileRungAndUnlocked() {
        val screen = ride()
        val map = screen.findViewById<MapView>(R.id.map).map
        // The three polygons are the service area, the return site and the no-parking zone.
        awaitMain { map.mapScreenMarkers.any { it.title == "西湖站" } && map.polygons.size == 3 }
        assertEquals("100001", text(screen, R.id.ridinga_vid_tv))
        // The range text comes from the first value of the RidingOrder passed in the intent.
        assertEquals("可行驶40.0公里", text(screen, R.id.tv_mile))
        assertEquals("骑行中", text(screen, R.id.tv_car_status))

        screen.findViewById<TextView>(R.id.tv_temporary_lock_car).performClick()
        confirmDialog()
        // The backend status 5 and the temporary-lock label are awaited together.
        awaitMain { order.orderstatus == 5 && text(screen, R.id.tv_car_status) == "临时锁车中" }
        screen.findViewById<android.view.View>(R.id.ridinga_findveh_img).performClick()
        // Ringing is checked among the commands sent to the bike.
        awaitMain { commands.any { it.name == "ring" } }
        screen.findViewById<TextView>(R.id.tv_temporary_lock_car).performClick()
        // Tapping the same button again unlocks the bike and returns the order to status 1.
        awaitMain { order.orderstatus == 1 && text(screen, R.id.tv_car_status) == "骑行中" }
    }

    @Test
    fun theServiceAreaIsDrawnOnceHoweverOftenTheScreenResumes() {
        // Unlike ride(), this intent has no key_fromunlock extra.
        val controller = Robolectric.buildActivity(RidingInActivity::class.java, Intent()
            .putExtra("ridingOrder", RidingOrder("40.0", "", "R1", 1, "", "51.6", "100001", 80.0))).setup()
        val map = controller.get().findViewById<MapView>(R.id.map).map
        awaitMain { map.polygons.size == 3 }
        val lines = map.polylines.size
        // Pausing and resuming makes the screen ask for the service area a second time, and the
        // drawn shapes must not grow after that answer.
        controller.pause().resume()
        awaitMain { TripBackend.calls.count { it.path == ApiEndpoints.serviceAreaPath } == 2 }
        awaitAnswers()
        assertEquals(listOf(3, lines), listOf(map.polygons.size, map.polylines.size))
    }

    @Test
    fun openedWithoutTheRideTheScreenStillLoadsOnTheFirstFix() {
        // With no intent extras, the screen has to find the rider's ride itself; the bike id shows
        // once that load is done.
        val screen = Robolectric.buildActivity(RidingInActivity::class.java).setup().get()
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.appParmPath } }
        awaitMain { text(screen, R.id.ridinga_vid_tv) == "100001" }
    }

    @Test
    fun returningAtASiteEndsTheRideAndPaysItFromTheBalance() {
        // The device is placed at the return site before the screen starts.
        AMapLocationClient.setDevicePosition(AMapLocation("gps").apply { latitude = siteLat; longitude = HERE_LNG })
        TripBackend.ageRide("100001", 29)
        // A slow lock delays the lock-closing answer, so time is advanced until the end screen has
        // been started.
        locks["100001"] = Lock.SLOW
        val screen = ride()
        awaitMain { App.mLocation?.latitude == siteLat }
        screen.findViewById<TextView>(R.id.tv_end_stroke).performClick()
        confirmDialog()
        passTimeUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val end = shadowOf(screen).nextStartedActivity
        assertEquals(EndOfStrokeActivity::class.java.name, end.component?.className)
        // The end screen receives the settled order as a serializable extra.
        val bean = end.getSerializableExtra("orderbean") as GetRidingOrderBean
        assertEquals(1, bean.paystatus)
        assertEquals(2.5, bean.amount, 0.0)
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast())
        assertTrue(TripBackend.calls.any { it.path == "app/V2.0/UserVehCmd/UserGetCmdCloseLock" })
        // The 2.5 fare comes off the balance: 17.5 left means the rider had 20.0 before.
        assertEquals(17.5, TripBackend.users["13800001111"]!!.amount, 0.0)
    }

    @Test
    fun returningOutsideASiteTakesTheDispatchFeeAndTooLittleBalanceLeavesTheRideToPay() {
        // A balance of 2.0 is below the 5.0 dispatch fee charged outside a site.
        TripBackend.users["13800001111"] = TripBackend.users["13800001111"]!!.copy(amount = 2.0)
        val screen = ride()
        awaitMain { App.mLocation != null }
        screen.findViewById<TextView>(R.id.tv_end_stroke).performClick()
        confirmDialog()
        // Outside the site, a second dialog states the fee before the ride ends.
        awaitMain { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_commondialog_content_tv)
            .text.toString() == "当前在站点外,还车需收取5.0元调度费" }
        // Until the fee is confirmed, the ride stays in status 1.
        assertEquals(1, order.orderstatus)
        confirmDialog()
        passTimeUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val bean = shadowOf(screen).nextStartedActivity.getSerializableExtra("orderbean") as GetRidingOrderBean
        // Paystatus 0 together with a 5.0 traffic fare shows that the fee was added to the order
        // but not paid.
        assertEquals(0, bean.paystatus)
        assertEquals(5.0, bean.trafficfare, 0.0)
        // The order has moved to status 2 while the balance stays at 2.0, so the ride is left to
        // pay.
        assertEquals(2, order.orderstatus)
        assertEquals(2.0, TripBackend.users["13800001111"]!!.amount, 0.0)
    }
}
