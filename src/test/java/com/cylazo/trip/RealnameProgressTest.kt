/*
 * Drives the real-name flow for a rider whose application was turned down. The backend is seeded
 * with two stored photos and an application pointing at them, the rejection is decided, and then
 * the auth screen is launched. Because an application exists, the auth screen forwards to the
 * progress screen, which must show the rejection reason and load the hand-held photo. Resubmitting
 * opens the application form prefilled from the stored record, and confirming must put the
 * application back to status 1 with the same photo ids and no new image upload.
 */
package com.cylazo.trip

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.config.ApiEndpoints
import backend.StoredImage
import backend.TripBackend
import backend.decideManualReview
import backend.manualReviews
import backend.storedImages
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.activity.realname.RealnameManualReviewActivity
import com.cylazo.trip.activity.realname.RealnameProgressActivity
import com.cylazo.trip.model.QueryManualCheckInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RealnameProgressTest {
    @Test
    fun aRejectedReviewShowsTheReasonAndIsResubmittedWithItsPhotos() {
        freshWorld()
        val rider = uncertifiedRider()
        // Both images are stored under the rider's uid, so the resubmission can point at them by
        // id instead of uploading them again.
        storedImages["h1"] = StoredImage("hand.png", byteArrayOf(1), rider.uid)
        storedImages["c1"] = StoredImage("card.png", byteArrayOf(2), rider.uid)
        // The application refers to the card photo as c1 and the hand-held photo as h1; the final
        // assertion checks that those same ids survive the resubmission.
        manualReviews[rider.account] = QueryManualCheckInfo(
            "中国", "", "", "E12345678", 2, "", "r1", "c1", "h1", "李四", 1, "待审核", "2024-05-01 10:00:00"
        )
        // The reason given with this rejection is what the progress screen later prints after its
        // fixed prefix.
        TripBackend.decideManualReview(rider.account, passed = false, reason = "照片模糊")

        val auth = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup().get()
        awaitStarted(auth) // an application exists: its progress is shown instead of the form
        assertTrue(auth.isFinishing)
        // follow picks up the activity that the auth screen started, so the screen is first
        // asserted to be finishing rather than showing the form.
        val progress = follow(auth, RealnameProgressActivity::class.java)
        val reason = progress.findViewById<TextView>(R.id.realnameprogressa_failreason_tv)
        awaitMain { reason.visibility == View.VISIBLE }
        assertEquals("实名认证不通过原因: 照片模糊", reason.text)
        // The progress screen fetches the hand-held photo by its id, h1, from the image endpoint.
        awaitMain { TripBackend.calls.any { it.path == "FileResources/GetImage" && it.param("imageID") == "h1" } }

        progress.findViewById<View>(R.id.realnameprogressa_recommit_btn).performClick()
        val review = follow(progress, RealnameManualReviewActivity::class.java)
        // The card type field is filled from the stored application, so the form opens prefilled
        // rather than blank.
        assertEquals("护照", review.findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).text.toString())
        review.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting asks for confirmation in a common dialog, and nothing is sent until its
        // confirm button is tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_commondialog_confirm_btn).performClick()
        awaitStarted(review)
        // The absence of any watermark upload call shows that the existing photo ids were sent
        // unchanged.
        assertTrue(TripBackend.calls.none { it.path == ApiEndpoints.uploadWaterImagePath })
        val again = manualReviews.getValue(rider.account)
        assertEquals(listOf(1, "h1", "c1"), listOf(again.stutas, again.in_hand_id_photo, again.id_info_photo))
    }
}
