/*
 * Exercises QRCodeActivity by feeding decoded text straight to its ZXingView. A scan can end in
 * one of two ways: the bike id goes back to a caller that passed "other", or the bike is looked up
 * and ScanResultActivity is opened. Each test starts from a fresh world with one bike in the
 * rider's area, the camera permission granted and a logged-in rider. The lookup path waits for
 * App.aMapLocation. Codes with no id or an unknown id raise an alert, and confirming it lets
 * scanning go on.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import backend.TripBackend
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.amap.api.location.AMapLocation
import com.cylazo.trip.activity.QRCodeActivity
import com.cylazo.trip.activity.ScanResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class QRCodeActivityTest {
    private val bikeCode = "https://www.bikeshare.example/wel.html?id=100001"

    @Before
    fun setUp() {
        freshWorld()
        TripBackend.addBike("100001", HERE_LAT + 0.001, HERE_LNG, HERE_AREA)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        loggedInRider()
    }

    private fun scanner(intent: Intent): Pair<QRCodeActivity, ZXingView> {
        val screen = Robolectric.buildActivity(QRCodeActivity::class.java, intent).setup().get()
        // Time is advanced before the view is returned, so the scanner is ready when
        // feedDecodedResult is called.
        passTime(300)
        return screen to screen.findViewById(R.id.mZXingView)
    }

    @Test
    fun aCodeScannedForAWebPageGoesBackToThePageAsTheBikesId() {
        // The "other" extra marks a scan for a caller that wants only the id. Only the URL's id
        // parameter comes back, as the "result" extra with RESULT_OK.
        val (screen, camera) = scanner(Intent().putExtra("other", true))
        assertTrue(camera.feedDecodedResult(bikeCode))
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("100001", shadowOf(screen).resultIntent.getStringExtra("result"))
    }

    @Test
    fun aCodeScannedBeforeAnyLocationIsKnownLeavesTheScannerScanning() {
        // Without App.aMapLocation the first scan is accepted but the screen stays open. Once a
        // location is set, the same code finishes it.
        val (screen, camera) = scanner(Intent())
        assertTrue(camera.feedDecodedResult(bikeCode))
        App.aMapLocation = AMapLocation("gps").apply { latitude = HERE_LAT; longitude = HERE_LNG }
        assertTrue(camera.feedDecodedResult(bikeCode))
        awaitMain { screen.isFinishing }
    }

    @Test
    fun toRentACodeWithoutIdOrAnUnknownBikeIsToldAndScanningGoesOnUntilABikeIsFound() {
        App.aMapLocation = AMapLocation("gps").apply { latitude = HERE_LAT; longitude = HERE_LNG }
        val (screen, camera) = scanner(Intent())
        // A code with no id and an id the backend does not know give the same alert. Confirming it
        // and letting time pass makes the scanner read the next code.
        for (code in listOf("hello", "https://www.bikeshare.example/wel.html?id=999999")) {
            assertTrue(camera.feedDecodedResult(code))
            awaitMain { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            assertEquals("车辆不存在,请核对车辆编号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            passTime(100)
        }
        assertTrue(camera.feedDecodedResult(bikeCode))
        awaitMain { screen.isFinishing }
        // The last code names the known bike, so the screen finishes and starts
        // ScanResultActivity.
        assertEquals(ScanResultActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
