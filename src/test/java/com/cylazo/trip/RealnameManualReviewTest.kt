/*
 * Walks through the manual review path of real-name certification. It goes from
 * RealNameAuthActivity to RealnameManualReviewActivity, where the rider fills in the name, number,
 * country and certificate type and picks two photos, and then to RealnameProgressActivity. Photos
 * are queued in PictureSelector.selection before each pick button is clicked and are uploaded to
 * TripBackend, whose storedImages are compared with the original files. Submitting first asks for
 * confirmation in a dialog, and nothing is applied for until both photos exist and are accepted.
 * Finally the auth form is resumed, and it must then close and leave RealnameFlagHolder.flag
 * false.
 */
package com.cylazo.trip

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import app.config.ApiEndpoints
import backend.TripBackend
import backend.storedImages
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.activity.realname.RealnameFlagHolder
import com.cylazo.trip.activity.realname.RealnameManualReviewActivity
import com.cylazo.trip.activity.realname.RealnameProgressActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RealnameManualReviewTest {
    /**
     * Writes a 4 by 3 PNG into the app's cache directory, so each photo is a real, non-empty image
     * file.
     */
    private fun photo(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name)
        .also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }

    /**
     * Submit only opens a confirmation dialog, and the request goes out after its confirm button
     * is clicked.
     */
    private fun submitAndConfirm(review: RealnameManualReviewActivity) {
        review.findViewById<View>(R.id.btn_submit).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.view_commondialog_confirm_btn).performClick()
    }

    @Test
    fun appliesWithTwoPhotosAndLandsOnThePendingReview() {
        freshWorld()
        uncertifiedRider()
        // The controller is kept instead of the activity, so the form can later be paused, stopped
        // and restarted like a screen left behind.
        val authScreen = Robolectric.buildActivity(RealNameAuthActivity::class.java).setup()
        passTime(1000)
        authScreen.get().findViewById<View>(R.id.realnamea_manualreview_tv).performClick()
        val review = follow(authScreen.get(), RealnameManualReviewActivity::class.java)
        authScreen.pause().stop()
        passTime(1000)
        review.findViewById<EditText>(R.id.realnamemanualreviewa_name_et).setText("李四")
        review.findViewById<EditText>(R.id.realnamemanualreviewa_cardnumber_et).setText("E12345678")
        review.findViewById<EditText>(R.id.realnamemanualreviewa_country_et).setText("中国")
        review.findViewById<View>(R.id.realnamemanualreviewa_cardtype_et).performClick()
        // The picker dialog's root holds a button row first and the wheel second. Setting the
        // wheel to index 1 and clicking the row's third child picks the passport entry, which is
        // later sent as certificate_type "2".
        val picker = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        ((picker.getChildAt(1) as ViewGroup).getChildAt(0) as NumberPicker).value = 1
        (picker.getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        assertEquals("护照", review.findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).text.toString())

        submitAndConfirm(review)
        // With no photos chosen, a toast asks for them and no upload is attempted.
        assertEquals("请选择要上传的照片", ShadowToast.getTextOfLatestToast())
        passTime(300)
        assertTrue(TripBackend.calls.none { it.path == ApiEndpoints.uploadWaterImagePath })

        val hand = photo("hand.png")
        val card = photo("card.png")
        // An empty file is chosen as the hand-held photo, so the server refuses that upload.
        val blank = File(hand.parentFile, "blank.png").apply { writeBytes(ByteArray(0)) }
        PictureSelector.selection.add(LocalMedia(blank.path, null, false))
        review.findViewById<View>(R.id.realnamemanualreviewa_chooseshouchi_img).performClick()
        passTime(100)
        PictureSelector.selection.add(LocalMedia(card.path, null, false))
        review.findViewById<View>(R.id.realnamemanualreviewa_choosezhengjian_img).performClick()
        passTime(300)
        submitAndConfirm(review) // the server refuses the blank photo: nothing is applied for
        awaitMain { ShadowToast.getTextOfLatestToast() == "图片内容为空" }
        // awaitAnswers lets outstanding requests finish, so the check below sees every call that
        // would have been made.
        awaitAnswers()
        assertTrue(TripBackend.calls.none { it.path == ApiEndpoints.addMemberCheckInfoPath })

        // Picking again replaces the blank hand-held photo with the real one.
        PictureSelector.selection.add(LocalMedia(hand.path, null, false))
        review.findViewById<View>(R.id.realnamemanualreviewa_chooseshouchi_img).performClick()
        passTime(300)
        submitAndConfirm(review)
        awaitStarted(review)

        // The application refers to the uploads by the keys the backend stored them under. The
        // bytes behind each key must match their own file, with the hand-held photo and the card
        // photo kept apart.
        val sent = TripBackend.lastCall(ApiEndpoints.addMemberCheckInfoPath)
        assertEquals("2", sent.param("certificate_type"))
        assertArrayEquals(hand.readBytes(), storedImages.getValue(sent.param("in_hand_id_photo")).bytes)
        assertArrayEquals(card.readBytes(), storedImages.getValue(sent.param("id_info_photo")).bytes)
        val progress = follow(review, RealnameProgressActivity::class.java)
        // The progress screen must end up showing the application as waiting for review.
        awaitMain { progress.findViewById<TextView>(R.id.realnameprogressa_shenhestatus_tv).text == "等待平台审核" }

        authScreen.restart().resume() // back from the progress: the form closes
        assertTrue(authScreen.get().isFinishing)
        assertFalse(RealnameFlagHolder.flag)
    }
}
