/*
 * Runs the BLE unlock screen against BleManager's device list. A matching lock gets one write and
 * the ride screen opens with the same order, while a scan that finds only another device ends in
 * the failure text.
 */
package com.cylazo.trip

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.clj.fastble.BleManager
import com.cylazo.trip.activity.BLEUnlockLoadingActivity
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.model.RidingOrder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BLEUnlockLoadingActivityTest {
    /**
     * The same order object is later compared with the one forwarded to the ride screen.
     */
    private val carInfo = RidingOrder("40.0", "", "R1", 0, "", "51.6", "100001", 80.0)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // The screen needs the BLE feature and an enabled adapter before it scans, so both are set
        // up before each test.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // Clearing the devices stops one test's devices from showing up in the next test's scan.
        BleManager.clearDevices()
    }

    private fun unlock() = Robolectric.buildActivity(BLEUnlockLoadingActivity::class.java,
        Intent().putExtra("carInfo", carInfo)).setup().get()

    @Test
    fun theLockFoundNearbyIsSentTheUnlockAndTheRideOpens() {
        // Only the name and address differ from the other test's device, so these are what the
        // screen matches a lock by.
        val lock = BleManager.addDevice("xbcx-test-01", "00:11:22:33:44:55")
        val screen = unlock()
        awaitStarted(screen)
        val ride = shadowOf(screen).nextStartedActivity
        assertEquals(RidingInActivity::class.java.name, ride.component?.className)
        assertEquals(carInfo, ride.getSerializableExtra("ridingOrder"))
        // Exactly one write reaches the lock: the unlock command.
        assertEquals(1, lock.writes.size)
    }

    @Test
    fun withNoLockInRangeTheScanEndsInFailure() {
        BleManager.addDevice("other-bike", "00:11:22:33:44:66")
        val screen = unlock()
        // The back button appears once the scan gives up, and the extra 500 ms lets the failure
        // text be set.
        passTimeUntil { screen.findViewById<View>(R.id.ble_btn_back).visibility == View.VISIBLE }
        passTime(500)
        assertEquals("开锁失败,请重试", screen.findViewById<TextView>(R.id.ble_tv_unlock).text.toString())
    }
}
