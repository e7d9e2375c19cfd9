/*
 * Covers the violation report screen, which stores its reports with the fault reports and uses the
 * same endpoints. A scan that is not in bike-code form is rejected with a toast, so the bike id is
 * typed instead. Violation rows are tapped, a photo is picked and uploaded, and an unknown bike is
 * refused by the service before the known bike is accepted. The stored report must list the chosen
 * types in the order in which they remain selected.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.config.ApiEndpoints
import backend.TripBackend
import backend.faultReports
import com.cylazo.trip.activity.ReportIllegalActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportIllegalActivityTest {
    @Test
    fun aViolationIsReportedWithItsTypesInTheOrderChosen() {
        freshWorld()
        loggedInRider()
        TripBackend.addBike("100002", HERE_LAT, HERE_LNG, HERE_AREA)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(ReportIllegalActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.reportillegala_scan_img).performClick()
        awaitStarted(screen)
        val scan = shadowOf(screen).nextStartedActivityForResult
        // A plain string is not a bike code, so the screen shows the format toast and leaves the
        // field empty for typing.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "hello"))
        assertEquals("二维码格式不正确", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.reportillegala_vid_et).setText("100002") // typed instead

        // Row 1 is tapped twice and so ends unselected; the taps on row 5 and then row 0 give the
        // report's two types in that order.
        tapRows(screen.findViewById(R.id.reportillegala_item_rv), 5, 0, 1, 1)
        PictureSelector.selection.add(LocalMedia(photo("parked.png").path, null, false))
        screen.findViewById<View>(R.id.reportillegala_uppic_rl).performClick()
        // As on the fault screen, the upload happens when the photo is picked, before the commit.
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.uploadImagesPath } }
        awaitAnswers()
        screen.findViewById<EditText>(R.id.reportillegala_remark_et).setText("停在盲道上")
        screen.findViewById<EditText>(R.id.reportillegala_vid_et).setText("999999") // refused: the screen stays
        screen.findViewById<View>(R.id.reportillegala_commit_btn).performClick()
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.faultApplyPath } }
        awaitAnswers()
        assertEquals("车辆不存在,请核对车辆编号", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        screen.findViewById<EditText>(R.id.reportillegala_vid_et).setText("100002")
        screen.findViewById<View>(R.id.reportillegala_commit_btn).performClick()
        // The screen finishes only after the service accepts the report.
        awaitMain { screen.isFinishing }
        assertEquals("感谢你的上报", ShadowToast.getTextOfLatestToast())
        val report = faultReports.single()
        // Violation reports are stored with faulttype 4, against 1 for fault reports.
        assertEquals(listOf(4, "100002", listOf("车停盲道", "加私锁")), listOf(report.faulttype, report.vid, report.types))
    }
}
