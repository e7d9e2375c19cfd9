/*
 * Walks a fault report from scanning the bike through to the stored report. The scan result is a
 * URL whose id parameter fills the vehicle field; then two fault rows are picked and a remark is
 * typed. Committing without a photo is refused on the screen, and the picked photo is uploaded as
 * soon as it is chosen. A commit for an unknown bike is refused by the service and the screen
 * stays open; only the commit for the known bike finishes the screen and leaves exactly one
 * report, whose fields and photo bytes are checked.
 */
package com.cylazo.trip

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.EditText
import app.config.ApiEndpoints
import backend.TripBackend
import backend.faultReports
import com.cylazo.trip.activity.NewQrScanActivity
import com.cylazo.trip.activity.ReportFaultActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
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
class ReportFaultActivityTest {
    @Test
    fun aScannedBikesFaultIsReportedWithItsPhotoOnceNothingIsMissing() {
        freshWorld()
        val rider = loggedInRider()
        TripBackend.addBike("100001", HERE_LAT, HERE_LNG, HERE_AREA)
        // Camera permission is granted up front, so tapping the scan icon launches the scanner
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val screen = Robolectric.buildActivity(ReportFaultActivity::class.java).setup().get()
        screen.findViewById<android.view.View>(R.id.reportfaulta_scan_img).performClick()
        awaitStarted(screen)
        // The scanner is started for a result, and that result is then handed back against the
        // same intent.
        val scan = shadowOf(screen).nextStartedActivityForResult
        assertEquals(NewQrScanActivity::class.java.name, scan.intent.component?.className)
        // Only the id query parameter of the scanned URL, 100001, ends up in the vehicle field.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "https://www.bikeshare.example/wel.html?id=100001"))
        assertEquals("100001", screen.findViewById<EditText>(R.id.reportfaulta_vid_et).text.toString())
        // Rows 0 and 2 become the two fault types listed on the stored report, in that order.
        tapRows(screen.findViewById(R.id.reportfaulta_rv), 0, 2)
        screen.findViewById<EditText>(R.id.reportfaulta_remark_et).setText("锁打不开")

        val commit = screen.findViewById<android.view.View>(R.id.reportfaulta_commit_btn)
        commit.performClick()
        // The photo check runs before any request, so the toast is present right after the click.
        assertEquals("请上传故障图片", ShadowToast.getTextOfLatestToast())

        val picture = photo("fault.png")
        // A LocalMedia queued on PictureSelector.selection is what the picker returns when the
        // upload area is tapped.
        PictureSelector.selection.add(LocalMedia(picture.path, null, false))
        screen.findViewById<android.view.View>(R.id.reportfaulta_uppic_rl).performClick()
        // The image is uploaded when it is picked, not when the report is committed.
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.uploadImagesPath } }
        awaitAnswers()
        val vid = screen.findViewById<EditText>(R.id.reportfaulta_vid_et)
        vid.setText("999999") // a bike the service does not know: the report is refused and the screen stays
        commit.performClick()
        awaitMain { TripBackend.calls.any { it.path == ApiEndpoints.faultApplyPath } }
        awaitAnswers()
        assertEquals("车辆不存在,请核对车辆编号", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        vid.setText("100001")
        commit.performClick()
        // The screen finishing is the sign that the service accepted the report.
        awaitMain { screen.isFinishing }
        assertEquals("感谢你的建议", ShadowToast.getTextOfLatestToast())
        // single() also proves that the refused attempt for 999999 stored nothing.
        val report = faultReports.single()
        // Fault reports carry faulttype 1, while the violation screen's reports carry 4; the uid
        // is the logged-in rider's.
        assertEquals(listOf(1, "100001", listOf("开关锁", "车轮"), "锁打不开", rider.uid),
            listOf(report.faulttype, report.vid, report.types, report.content, report.uid))
        // The stored photo holds exactly the bytes of the picked file.
        assertArrayEquals(picture.readBytes(), report.photo.bytes)
    }
}
