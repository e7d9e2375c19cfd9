/*
 * Follows one rental end to end under Robolectric. The path runs from the map's scan button
 * through NewQrScanActivity and ManualInputActivity, where the number is typed, then
 * ScanResultActivity and UnlockLodingActivity, until RidingInActivity is started. Robolectric does
 * not run the activity stack itself. Each screen is therefore built by hand from the intent the
 * previous one started, and each result is handed back with receiveResult. TripBackend holds the
 * bike and the rider's order, whose status is checked at the end.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.*
import com.cylazo.trip.activity.ManualInputActivity
import com.cylazo.trip.activity.NewQrScanActivity
import com.cylazo.trip.activity.RidingInActivity
import com.cylazo.trip.activity.ScanResultActivity
import com.cylazo.trip.activity.UnlockLodingActivity
import com.cylazo.trip.widget.VerifyEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewQrScanActivityTest {
    @Test
    fun aTypedBikeNumberGoesFromTheScannerThroughTheBikesResultAndTheUnlockToTheRide() {
        freshWorld()
        // The bike sits slightly north of the rider's position and in the same area, so it can be
        // found and rented.
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG, HERE_AREA)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA)
        val rider = loggedInRider()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The test waits until App.mLocation is set, so the scan starts from a known position.
        awaitMain { App.mLocation != null }
        main.findViewById<View>(R.id.img_scan_code).performClick()
        awaitStarted(main)
        // The scanner is built from the intent MainActivity started for a result. That intent is
        // kept so the scanner's answer can later be returned to the same request.
        val scanning = shadowOf(main).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(NewQrScanActivity::class.java, scanning.intent).setup().get()

        val torch = scanner.findViewById<TextView>(R.id.qra_openflash_tv)
        // Each click switches the torch and its label between the on and off texts.
        torch.performClick()
        assertEquals("关闭手电筒", torch.text.toString())
        torch.performClick()
        assertEquals("打开手电筒", torch.text.toString())

        scanner.findViewById<View>(R.id.qra_manulinput_tv).performClick()
        val typing = shadowOf(scanner).nextStartedActivityForResult
        // 1011 is the request code the scanner uses when it opens manual input.
        assertEquals(1011, typing.requestCode)
        val input = Robolectric.buildActivity(ManualInputActivity::class.java, typing.intent).setup().get()
        val cells = input.findViewById<VerifyEditText>(R.id.veriFyeditText)
        "100001".forEachIndexed { i, digit -> (cells.getChildAt(i) as EditText).setText(digit.toString()) }
        assertTrue(input.isFinishing)
        shadowOf(scanner).receiveResult(typing.intent, shadowOf(input).resultCode, shadowOf(input).resultIntent)
        // The scanner in turn finishes once the typed number comes back to it.
        assertTrue(scanner.isFinishing)

        // Clearing the queue means awaitStarted and follow see only what the scan result starts.
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).receiveResult(scanning.intent, Activity.RESULT_OK, shadowOf(scanner).resultIntent)
        awaitStarted(main)
        val result = follow(main, ScanResultActivity::class.java)
        assertEquals("车辆编号：100001", result.findViewById<TextView>(R.id.tv_car_num).text.toString())
        result.findViewById<View>(R.id.btn_confirm).performClick()
        val unlock = follow(result, UnlockLodingActivity::class.java)
        awaitStarted(unlock)
        val ride = shadowOf(unlock).nextStartedActivity
        assertEquals(RidingInActivity::class.java.name, ride.component?.className)
        assertTrue(ride.hasExtra("key_fromunlock"))
        // single requires exactly one order for the rider, and its status must be 1 after the
        // unlock.
        assertEquals(1, orders.single { it.uid == rider.uid }.orderstatus)
    }
}
