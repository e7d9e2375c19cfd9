/*
 * Robolectric tests of the unlock screen against the TripBackend test backend. setUp resets the
 * world, places bike 100001 beside the rider and registers ride order R1. Each test sets how that
 * bike's lock answers, then launches the screen. The screen sends the open-lock command and polls
 * for its outcome. It then either starts RidingInActivity and moves the order to status 1, or
 * shows the failure and a back button.
 */
package com.cylazo.trip

import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.*
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.activity.UnlockLodingActivity
import com.cylazo.trip.model.RidingOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnlockLodingActivityTest {
    private lateinit var order: RideOrder

    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG, HERE_AREA)
        order = RideOrder("R1", loggedInRider().uid, "100001", HERE_AREA)
        orders.add(order)
    }

    /**
     * The carInfo extra names the same order id R1 and bike 100001 that setUp registered, which is
     * what ties the screen's command to that order.
     */
    private fun unlocking() = Robolectric.buildActivity(UnlockLodingActivity::class.java, Intent().putExtra("carInfo",
        RidingOrder("40.0", "", "R1", 0, "", "51.6", "100001", 80.0))).setup()

    private fun unlock() = unlocking().get()

    @Test
    fun aSlowLockIsPolledWithTheProgressShownUntilItOpensAndTheRideBegins() {
        locks["100001"] = Lock.SLOW
        val screen = unlock()
        passTime(500)
        assertTrue(screen.findViewById<TextView>(R.id.tv_unlock).text.startsWith("开锁中"))
        // Still 0 after half a second: the order changes only once the slow lock reports open.
        assertEquals(0, order.orderstatus)
        awaitStarted(screen)
        assertEquals(RidingInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        assertEquals("R1", TripBackend.lastCall("app/V2.0/UserVehCmd/UserSendCmdOpenLock").param("order_id"))
        // The poll asks by the id of the one command the open-lock call created, so a second
        // command would also fail single().
        assertEquals(commands.single().id, TripBackend.lastCall("app/V2.0/UserVehCmd/UserGetCmd").param("id"))
        assertEquals(1, order.orderstatus)
    }

    @Test
    fun leavingWhileTheLockIsSlowStopsThePolling() {
        locks["100001"] = Lock.SLOW
        val controller = unlocking()
        awaitMain { commands.isNotEmpty() }
        awaitAnswers()
        controller.pause().stop().destroy()
        passTime(3000)
        // This asserts that no poll was ever sent, not just none after destroy, so it relies on
        // the first poll coming after a delay rather than right after the command is accepted.
        assertTrue(TripBackend.calls.none { it.path == "app/V2.0/UserVehCmd/UserGetCmd" })
        assertEquals(0, order.orderstatus)
    }

    @Test
    fun aLockThatDoesNotAnswerFailsAndOffersTheWayBack() {
        locks["100001"] = Lock.DEAD
        val screen = unlock()
        passTimeUntil { screen.findViewById<View>(R.id.btn_back).visibility == View.VISIBLE }
        passTime(500)
        assertEquals("开锁失败", screen.findViewById<TextView>(R.id.tv_unlock).text.toString())
        assertEquals(0, order.orderstatus)
        screen.findViewById<View>(R.id.btn_back).performClick()
        assertTrue(screen.isFinishing)
    }
}
