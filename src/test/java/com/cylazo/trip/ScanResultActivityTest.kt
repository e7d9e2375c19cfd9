/*
 * Drives the scan-result screen under Robolectric against the in-process TripBackend. One test
 * opens the screen directly with a RidingOrder extra and checks the bike's range, battery and the
 * area's fee rules, then the hand-off to unlocking. The other feeds a scan result to MainActivity
 * for a rider whose balance is too low, and follows the recharge dialog. setUp gives both tests a
 * fresh world with bike 100001 placed 0.001 degrees north of the rider, in the rider's area.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import backend.*
import com.cylazo.trip.activity.RechargeActivity
import com.cylazo.trip.activity.ScanResultActivity
import com.cylazo.trip.activity.UnlockLodingActivity
import com.cylazo.trip.model.RidingOrder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScanResultActivityTest {
    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG, HERE_AREA)
    }

    @Test
    fun theBikeIsShownWithItsAreasRulesAndFeesAndConfirmingOpensTheUnlock() {
        val rider = loggedInRider()
        // The backend reports 30.0 for this bike, which the screen shows as "30.0%" along with the
        // low-battery label asserted below.
        batteries["100001"] = 30.0
        orders.add(RideOrder("R1", rider.uid, "100001", HERE_AREA))
        // The first field, "15.0", comes back as the range text "15.0km", and the order number R1
        // matches the ride order added just above.
        val carInfo = RidingOrder("15.0", "", "R1", 0, "", "45.6", "100001", 30.0)
        val screen = Robolectric.buildActivity(ScanResultActivity::class.java,
            Intent().putExtra("carInfo", carInfo)).setup().get()
        fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()
        assertEquals("15.0km", text(R.id.tv_can_travel_mile))
        assertEquals("30.0%", text(R.id.progressbar_can_batperc))
        assertEquals("电量不足", text(R.id.scanresulta_batstatus_tv))
        // The fee rules arrive asynchronously, so the main looper runs until both rule texts are
        // filled before they are read.
        awaitMain { text(R.id.tv_accounting_rules).isNotEmpty() && text(R.id.tv_accounting_rulesbase).isNotEmpty() }
        assertTrue(text(R.id.tv_accounting_rules).startsWith("15分钟内1.5元;超过15分钟,超过的部分每15分钟1元"))
        assertEquals("站点外还车需收取5.0元调度费,运营区域外还车需收取20.0元调度费。", text(R.id.tv_accounting_rulesbase))

        screen.findViewById<TextView>(R.id.btn_confirm).performClick()
        val unlock = shadowOf(screen).nextStartedActivity
        assertEquals(UnlockLodingActivity::class.java.name, unlock.component?.className)
        // The same RidingOrder reaches the unlock screen, compared by equality after passing
        // through the intent as a Serializable extra.
        assertEquals(carInfo, unlock.getSerializableExtra("carInfo"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRiderShortOfTheStartPriceIsOfferedARechargeInsteadOfTheBike() {
        // A balance of 1.0 is below the start price, so this rider should be sent to recharge
        // rather than given a bike.
        val rider = loggedInRider().copy(amount = 1.0)
        TripBackend.users[rider.account] = rider
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity handles the scan only once it has a location fix, so the test waits for
        // App.mLocation to be set.
        awaitMain { App.mLocation != null }
        // Drops the activities started during start-up, so the next one read is the one the dialog
        // opens.
        shadowOf(main).clearNextStartedActivities()
        // Delivers a scan as if the scanner had answered request 101 with a code naming bike
        // 100001.
        shadowOf(main).callOnActivityResult(101, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://www.bikeshare.example/wel.html?id=100001"))
        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.view_nobalancedialog_message_tv) != null }
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.view_nobalancedialog_message_tv).performClick()
        assertEquals(RechargeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        // No ride order may be created for a rider who cannot pay the start price.
        assertTrue(orders.isEmpty())
    }
}
