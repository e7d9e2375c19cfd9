/*
 * Collects a person's name, certificate type, certificate number and country or region, plus two
 * photos (one holding the certificate, one of its content page), and submits them as a manual
 * real-name review request. initView fills the form from an earlier application when the intent
 * carries one, wires the listeners and loads the certificate type names. The gallery returns a
 * picked photo through onActivityResult, which stores its path and file name for the slot chosen
 * in pickTarget. Submitting validates the text, asks for confirmation, uploads only the photos
 * that differ from the earlier application, and then submitApplication sends the text fields with
 * the two file resource ids. The loading dialog is opened before the uploads and is shared by the
 * upload callbacks, which close it when the chain ends.
 */
package com.cylazo.trip.activity.realname

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener

import com.bumptech.glide.Glide
import com.lzy.okgo.model.Response
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.sylelin.library.base.HttpResult
import com.sylelin.library.commonwidget.LoadingDialog
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.ConfigData
import com.cylazo.trip.model.QueryManualCheckInfo
import com.cylazo.trip.model.SysConfigGridBean
import com.cylazo.trip.model.UpLoadImgBean
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.KeyboardUtils

import app.config.ApiEndpoints
import app.dialog.CommonDialog
import app.request2.TripApi
import launcher.ActivityLauncher

import java.io.File

/**
 * Screen for applying for manual real-name review. The photo fields and ids below are shared state
 * that the click handler, the gallery result and the upload callbacks read and write, so they must
 * stay consistent with one another.
 */
class RealnameManualReviewActivity : BaseActivity() {

    private var pickTarget = 0 // 0=none, 1=hand-holding photo, 2=ID photo

    /**
     * Confirmation dialog shown before submitting. A new one is built on each submit click.
     */
    private var dialog: CommonDialog? = null

    /**
     * Shared by all three upload functions and the direct-submit branch. Whichever step ends the
     * chain closes it.
     */
    var loadingDialog: LoadingDialog? = null

    // 1-身份证, 2-护照，3-台胞证，4-外国人永久居留证, 5-出入境通行证, 6-回乡证
    var certificateType = 0

    /**
     * Local file path of the hand-holding photo, used to build the File for upload. It stays empty
     * when the photo came from an earlier application and is cleared by the delete icon.
     */
    var handPhotoPath: String = ""
    /**
     * Either the last path segment of a newly picked file or the earlier application's resource
     * id. The submit branch compares it with that id to tell whether the photo was replaced; for
     * example, picking ".../IMG_1.jpg" sets it to "IMG_1.jpg", which no longer matches.
     */
    var handPhotoName: String = ""
    /**
     * Local file path of the ID content photo, with the same rules as handPhotoPath.
     */
    var idPhotoPath: String = ""
    /**
     * Same role as handPhotoName for the ID content photo.
     */
    var idPhotoName: String = ""

    /**
     * Server resource ids that are actually submitted. They are seeded from the earlier
     * application and overwritten only by a successful upload of that photo.
     */
    private var handPhotoId: String = ""
    private var idPhotoId: String = ""

    /**
     * Certificate type names from the server config, in server order. A picker position p becomes
     * certificateType p + 1.
     */
    var cardTypes = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_realname_manual_review
    }

    /**
     * Sets the toolbar with a back button and the screen title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar: Toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "申请人工审核")
    }

    override fun initView() {
        super.initView()

        // A QueryManualCheckInfo under "key_realnamedate" means this is a resubmission, and the
        // form is pre-filled from it.
        var earlierApplication =
            this.intent.getSerializableExtra("key_realnamedate") as QueryManualCheckInfo?
        if (earlierApplication != null) {
            // The field keeps the numeric code that is submitted. The local String declared next
            // only holds the display name written into the type field, and it stays empty for any
            // code other than 1 to 6.
            certificateType = earlierApplication.certificate_type
            var certificateType: String = ""
            when (earlierApplication.certificate_type) {
                1 -> {
                    certificateType = "身份证"
                }

                2 -> {
                    certificateType = "护照"
                }

                3 -> {
                    certificateType = "台胞证"
                }

                4 -> {
                    certificateType = "外国人永久居留证"
                }

                5 -> {
                    certificateType = "出入境通行证"
                }

                6 -> {
                    certificateType = "回乡证"
                }
            }

            findViewById<EditText>(R.id.realnamemanualreviewa_name_et).setText(earlierApplication.real_name)
            findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).setText(certificateType)
            findViewById<EditText>(R.id.realnamemanualreviewa_cardnumber_et).setText(earlierApplication.certificate_no)
            findViewById<EditText>(R.id.realnamemanualreviewa_country_et).setText(earlierApplication.address)

            // The delete icons are shown because both photo slots start out filled with the
            // earlier images.
            findViewById<ImageView>(R.id.realnamemanualreviewa_deleteshouchipic_img).visibility =
                View.VISIBLE
            findViewById<ImageView>(R.id.realnamemanualreviewa_deletezhengjianpic_img).visibility =
                View.VISIBLE

            // The names are set to the earlier resource ids, so the submit step can see that a
            // photo is unchanged as long as the name still equals that id.
            handPhotoName = earlierApplication.in_hand_id_photo
            idPhotoName = earlierApplication.id_info_photo

            //加载图片
            handPhotoId = earlierApplication.in_hand_id_photo
            idPhotoId = earlierApplication.id_info_photo

            // The earlier photos are loaded from the server image endpoint by their resource ids.
            Glide.with(this)
                .load(
                    ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" + earlierApplication.in_hand_id_photo
                )
                .into(findViewById<ImageView>(R.id.realnamemanualreviewa_chooseshouchi_img))
            Glide.with(this)
                .load(
                    ApiEndpoints.resBaseUrl + "FileResources/GetImage?imageID=" + earlierApplication.id_info_photo
                )
                .into(findViewById<ImageView>(R.id.realnamemanualreviewa_choosezhengjian_img))
        }

        // Fixed instructions describing the photo and information requirements.
        findViewById<TextView>(R.id.realnamemanualreviewa_content_tv).text =
            "1、请上传两张照片，一张为本人手持证件内容页面的合影，另一张为证件原件的内容页面照。\n" +
                    "2、请确保您上传照片的五官、证件内容均清晰可见，如果照片模糊，会导致认证失败。\n" +
                    "3、请确保您填写的身份信息与证件内容一致，否则会导致认证失败。\n" +
                    "4、目前支持申请实名认证的证件：中华人民共和国居民身份证、护照、台胞证、外国人永久居留证、出入境通行证。\n" +
                    "5、提交成功后，我们将在1-3个工作日完成审核。如急需用车，请联系客服：400-000-0000。\n"

        // One listener serves the type field, the submit button, both photo slots and both delete
        // icons, and it branches on the view id.
        findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.realnamemanualreviewa_chooseshouchi_img).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.realnamemanualreviewa_choosezhengjian_img).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.realnamemanualreviewa_deleteshouchipic_img).setOnClickListener(
            clickListener
        )
        findViewById<ImageView>(R.id.realnamemanualreviewa_deletezhengjianpic_img).setOnClickListener(
            clickListener
        )
        // These touch listeners only switch the highlighted frame. Clicks are still handled by
        // clickListener.
        findViewById<EditText>(R.id.realnamemanualreviewa_name_et).setOnTouchListener(fieldTouchListener)
        findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).setOnTouchListener(fieldTouchListener)
        findViewById<EditText>(R.id.realnamemanualreviewa_cardnumber_et).setOnTouchListener(fieldTouchListener)
        findViewById<EditText>(R.id.realnamemanualreviewa_country_et).setOnTouchListener(fieldTouchListener)
        // Fills cardTypes asynchronously. Until the response arrives, the type picker reports that
        // no types were loaded.
        loadCardTypes()
    }

    /**
     * Handles every click on the form. The submit branch holds the validation and chooses which
     * uploads run.
     */
    private inner class ReviewClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            when (view?.id) {
                R.id.realnamemanualreviewa_cardtype_et -> {
                    // The picker is built from cardTypes, so without any loaded names it would
                    // have nothing to offer.
                    if (cardTypes.size == 0) {
                        Toast.makeText(this@RealnameManualReviewActivity, "未获取到证件类型", Toast.LENGTH_SHORT)
                            .show()
                        return
                    }
                    val optionsPvView =
                        OptionsPickerBuilder(
                            this@RealnameManualReviewActivity,
                            OnOptionsSelectListener { options1, option2, options3, v ->
                                certificateType = options1 + 1
                                //返回的分别是三个级别的选中位置
                                findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).setText(
                                    cardTypes.get(options1)
                                )
                            })
                            .build<String>()
                    optionsPvView.setPicker(cardTypes)
                    // The type field is an EditText, so the soft keyboard is hidden before the
                    // picker shows.
                    KeyboardUtils.hideSoftInput(
                        this@RealnameManualReviewActivity,
                        findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et)
                    )
                    optionsPvView.show()
                }

                R.id.btn_submit -> {
                    // All four fields are required, and the name, number and region are then
                    // rejected if they contain a space.
                    val realName: String =
                        findViewById<EditText>(R.id.realnamemanualreviewa_name_et).text.toString()
                    val certificateTypeName: String =
                        findViewById<EditText>(R.id.realnamemanualreviewa_cardtype_et).text.toString()
                    val certificateTypeNo: String =
                        findViewById<EditText>(R.id.realnamemanualreviewa_cardnumber_et).text.toString()
                    val address: String =
                        findViewById<EditText>(R.id.realnamemanualreviewa_country_et).text.toString()
                    if (realName == "" || certificateTypeName == "" || certificateTypeNo == "" || address == "") {
                        val toast: Toast =
                            Toast.makeText(this@RealnameManualReviewActivity, "请填写完整的信息", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }

                    if (realName.contains(" ")) {
                        val toast: Toast =
                            Toast.makeText(this@RealnameManualReviewActivity, "请输入正确的姓名", Toast.LENGTH_SHORT)
                        toast.show()
                        return
                    }

                    if (certificateTypeNo.contains(" ")) {
                        val toast: Toast =
                            Toast.makeText(
                                this@RealnameManualReviewActivity,
                                "请输入正确的证件号码",
                                Toast.LENGTH_SHORT
                            )
                        toast.show()
                        return
                    }

                    if (address.contains(" ")) {
                        val toast: Toast =
                            Toast.makeText(
                                this@RealnameManualReviewActivity,
                                "请输入正确的国家/地区",
                                Toast.LENGTH_SHORT
                            )
                        toast.show()
                        return
                    }

                    // Confirming this dialog starts the uploads. Cancelling does nothing and
                    // leaves the form as it was.
                    dialog = CommonDialog(
                        this@RealnameManualReviewActivity, "提示",
                        "请核对您的身份信息，身份信息与证件内容不符会导致实名认证不通过,您确定要提交？", "取消", "确定"
                    )

                    dialog?.listener = object : CommonDialog.DialogListener {
                        override fun onConfirm() {
                            // The photo check runs only after confirmation. It returns before
                            // dismiss, so the dialog stays open until a photo is picked or the
                            // user cancels.
                            if (handPhotoName == "" || idPhotoName == "") {
                                val toast: Toast =
                                    Toast.makeText(
                                        this@RealnameManualReviewActivity,
                                        "请选择要上传的照片",
                                        Toast.LENGTH_SHORT
                                    )
                                toast.show()
                                return
                            }
                            // The intent extra is read again, so the branches below compare
                            // against the same earlier application that initView loaded.
                            val earlierApplication: QueryManualCheckInfo? =
                                intent.getSerializableExtra("key_realnamedate") as QueryManualCheckInfo?
                            dialog?.dismiss()
                            // Created once and reused. It stays open across chained uploads and is
                            // closed by the last or a failed upload, or right before a direct submit.
                            if (loadingDialog == null) {
                                loadingDialog =
                                    LoadingDialog.Builder().setMessage("图片上传中...").setCancelable(false)
                                        .create(this@RealnameManualReviewActivity)
                            }
                            // The dialog is shown only if it is not already showing, which keeps a
                            // repeat tap from opening it twice.
                            if (!loadingDialog!!.isShowing) {
                                loadingDialog?.show()
                            }

                            // A first application has no earlier ids, so both photos must be
                            // uploaded: the hand photo first, then the ID photo.
                            if (earlierApplication == null) {
                                uploadHandThenIdPhoto(handPhotoName, File(handPhotoPath))
                            } else {
                                // Only the photos whose names differ from the earlier ids are
                                // uploaded. The unchanged one keeps its seeded id in handPhotoId
                                // or idPhotoId.
                                if (handPhotoName != earlierApplication.in_hand_id_photo && idPhotoName != earlierApplication.id_info_photo) {
                                    uploadHandThenIdPhoto(handPhotoName, File(handPhotoPath))
                                } else if (handPhotoName == earlierApplication.in_hand_id_photo && idPhotoName != earlierApplication.id_info_photo) {
                                    uploadIdPhoto(idPhotoName, File(idPhotoPath))
                                } else if (handPhotoName != earlierApplication.in_hand_id_photo && idPhotoName == earlierApplication.id_info_photo) {
                                    uploadHandPhoto(handPhotoName, File(handPhotoPath))
                                } else if (handPhotoName == earlierApplication.in_hand_id_photo && idPhotoName == earlierApplication.id_info_photo) {
                                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                                        loadingDialog?.close()
                                    }
                                    submitApplication()
                                }
                            }
                        }

                        override fun onCancel() {
                        }
                    }

                    // The dialog is shown only if it is not already showing.
                    if (dialog != null && !dialog!!.isShowing) {
                        dialog?.show()
                    }
                }

                R.id.realnamemanualreviewa_chooseshouchi_img -> {
                    // pickTarget tells onActivityResult which slot receives the picked image.
                    pickTarget = 1
                    pickImage()
                }

                R.id.realnamemanualreviewa_choosezhengjian_img -> {
                    pickTarget = 2
                    pickImage()
                }

                // Clearing the name makes the submit check at confirmation fail until a new photo
                // is picked. The placeholder image is restored and the delete icon is hidden.
                R.id.realnamemanualreviewa_deleteshouchipic_img -> {
                    handPhotoPath = ""
                    handPhotoName = ""
                    findViewById<ImageView>(R.id.realnamemanualreviewa_deleteshouchipic_img).visibility =
                        View.GONE
                    Glide.with(this@RealnameManualReviewActivity)
                        .load(resources.getDrawable(R.mipmap.bg_card_shouchi))
                        .into(findViewById<ImageView>(R.id.realnamemanualreviewa_chooseshouchi_img))
                }

                // Same as the hand photo delete, for the ID content photo slot.
                R.id.realnamemanualreviewa_deletezhengjianpic_img -> {
                    idPhotoPath = ""
                    idPhotoName = ""
                    findViewById<ImageView>(R.id.realnamemanualreviewa_deletezhengjianpic_img).visibility =
                        View.GONE
                    Glide.with(this@RealnameManualReviewActivity)
                        .load(resources.getDrawable(R.mipmap.bg_card_neirong))
                        .into(findViewById<ImageView>(R.id.realnamemanualreviewa_choosezhengjian_img))
                }

            }
        }
    }

    /**
     * A single instance, registered on every clickable view in initView.
     */
    private val clickListener = ReviewClickListener()

    /**
     * Highlights the frame of the touched field. It returns false so the touch still reaches the
     * EditText and its click listener.
     */
    private val fieldTouchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            // All four frames are reset to gray first, so only the touched field's frame keeps the
            // highlighted shape.
            val bgNoShape = resources.getDrawable(R.drawable.shape_logina_inputaccount_gray)
            val bgShape = resources.getDrawable(R.drawable.shape_logina_inputaccount)
            findViewById<LinearLayout>(R.id.realnamemanualreviewa_name_ly).background = bgNoShape
            findViewById<LinearLayout>(R.id.realnamemanualreviewa_cardtype_ly).background = bgNoShape
            findViewById<LinearLayout>(R.id.realnamemanualreviewa_cardnumber_ly).background =
                bgNoShape
            findViewById<LinearLayout>(R.id.realnamemanualreviewa_country_ly).background = bgNoShape

            when (v?.id) {
                R.id.realnamemanualreviewa_name_et -> {
                    findViewById<LinearLayout>(R.id.realnamemanualreviewa_name_ly).background =
                        bgShape
                }

                R.id.realnamemanualreviewa_cardtype_et -> {
                    findViewById<LinearLayout>(R.id.realnamemanualreviewa_cardtype_ly).background =
                        bgShape
                }

                R.id.realnamemanualreviewa_cardnumber_et -> {
                    findViewById<LinearLayout>(R.id.realnamemanualreviewa_cardnumber_ly).background =
                        bgShape
                }

                R.id.realnamemanualreviewa_country_et -> {
                    findViewById<LinearLayout>(R.id.realnamemanualreviewa_country_ly).background =
                        bgShape
                }
            }
        }
        false
    }

    /**
     * Opens the gallery for a single image, with the camera allowed. Request code 188 is the one
     * onActivityResult checks.
     */
    private fun pickImage() {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .minSelectNum(1)
            .maxSelectNum(1)
            .previewImage(true)
            .isCamera(true)
            .openClickSound(true)
            .isZoomAnim(true)
            .setOutputCameraPath(pictureSavePath())
            .forResult(188)
    }

    /**
     * Directory where camera shots are saved. On Android P and later it is under the app's
     * external Pictures directory; on earlier versions it is under the external storage root.
     */
    private fun pictureSavePath(): String {
        val path: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val externalFilesDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            path = externalFilesDir?.path + "/PictureSelector/image/"
        } else {
            path = Environment.getExternalStorageDirectory().absolutePath + "/PictureSelector/image/"
        }
        // Creates the directory tree before the camera writes into it. The boolean result is not
        // checked.
        File(path).mkdirs()
        return path
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (188 == requestCode) {
            // Cancelled picks and results without data leave both photo slots unchanged.
            if (RESULT_OK == resultCode && data != null) {
                // 图片选择结果回调
                val selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                var path: String
                // The compressed file is used when one exists; otherwise the original path is
                // used.
                if (selectList.get(0).isCompressed) {
                    path = selectList.get(0).compressPath
                } else {
                    path = selectList.get(0).path
                }
                // A pickTarget of 0 matches neither branch, so the result is dropped.
                if (pickTarget == 1) {
                    findViewById<ImageView>(R.id.realnamemanualreviewa_deleteshouchipic_img).visibility =
                        View.VISIBLE
                    Glide.with(this).load(path)
                        .into(findViewById<ImageView>(R.id.realnamemanualreviewa_chooseshouchi_img))

                    // The file name is the text after the last "/". A new name normally differs
                    // from the earlier resource id, which is what marks the photo as replaced.
                    val strings: List<String> = path.split("/")
                    handPhotoName = strings.get(strings.size - 1)
                    handPhotoPath = path
                    Log.d(
                        "test111",
                        "shouChiFileName=" + handPhotoName + " shouchiCompressPath=" + handPhotoPath
                    )
                } else if (pickTarget == 2) {
                    findViewById<ImageView>(R.id.realnamemanualreviewa_deletezhengjianpic_img).visibility =
                        View.VISIBLE
                    Glide.with(this).load(path)
                        .into(findViewById<ImageView>(R.id.realnamemanualreviewa_choosezhengjian_img))

                    val strings: List<String> = path.split("/")
                    idPhotoName = strings.get(strings.size - 1)
                    idPhotoPath = path
                }
            }
        }
    }

    /**
     * Fetches the system config and appends each entry's value to cardTypes. A non-zero code or
     * null data leaves the list as it was, which the type picker then reports.
     */
    private fun loadCardTypes() {
        TripApi().getSysConfigGrid(this, object : JsonCallback<HttpResult<SysConfigGridBean>>(this) {
            override fun onSuccess(response: Response<HttpResult<SysConfigGridBean>>?) {
                super.onSuccess(response)
                if (response?.body() != null) {
                    var result = response.body()
                    if (result.code == 0) {
                        if (result.data != null) {
                            val configModelList: List<ConfigData> = result.data!!.data
                            for (config in configModelList) {
                                val cardType: String = config.value
                                cardTypes.add(cardType)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Used when only the hand photo changed. On success it stores the new id and submits, while
     * idPhotoId keeps the earlier id.
     */
    private fun uploadHandPhoto(fileName: String, file: File) {
        TripApi().uploadWatermarkImage(
            "",
            fileName,
            file,
            object : JsonCallback<HttpResult<List<UpLoadImgBean>>>(this) {
                // Carries the upload outcome from onSuccess to onFinish2. It is set only when the
                // response carried data, and only the first element's resource id is kept.
                var uploaded = false
                override fun onSuccess(response: Response<HttpResult<List<UpLoadImgBean>>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null) {
                        val result: HttpResult<List<UpLoadImgBean>>? = response.body()
                        if (result?.data != null) {
                            val upLoadImgBean: UpLoadImgBean =
                                result.data.get(0)
                            handPhotoId = upLoadImgBean.file_resource_id
                            uploaded = true
                        }
                    }
                }

                // Submission starts from onFinish2, not onSuccess, and only when onSuccess
                // received data; a failed upload leaves the form on screen to submit again.
                override fun onFinish2() {
                    super.onFinish2()
                    // This is the last step of the chain, so the loading dialog is closed before
                    // submitting.
                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                        loadingDialog?.close()
                    }
                    if (uploaded) submitApplication()
                }
            })
    }

    /**
     * First step of the two-photo chain. The ID photo upload starts from onFinish2 once this one
     * succeeded, and that upload closes the loading dialog and submits.
     */
    private fun uploadHandThenIdPhoto(fileName: String, file: File) {
        // The empty first argument and the file name are passed through to uploadWatermarkImage
        // unchanged.
        TripApi().uploadWatermarkImage(
            "",
            fileName,
            file,
            object : JsonCallback<HttpResult<List<UpLoadImgBean>>>(this) {
                // Set only when the hand photo id was stored, and it decides whether the chain
                // continues.
                var uploaded = false
                override fun onSuccess(response: Response<HttpResult<List<UpLoadImgBean>>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null) {
                        val result: HttpResult<List<UpLoadImgBean>>? = response.body()
                        if (result?.data != null) {
                            val upLoadImgBean: UpLoadImgBean =
                                result.data.get(0)
                            handPhotoId = upLoadImgBean.file_resource_id
                            uploaded = true
                        }
                    }
                }

                // The ID photo follows only a hand photo that uploaded; a failure ends the chain.
                override fun onFinish2() {
                    super.onFinish2()
                    // The ID photo reuses the same loading dialog, so the dialog stays open until
                    // uploadIdPhoto finishes or this upload fails.
                    if (uploaded) uploadIdPhoto(idPhotoName, File(idPhotoPath))
                    else if (loadingDialog != null && loadingDialog!!.isShowing) loadingDialog?.close()
                }
            })
    }

    /**
     * Final step both for the two-photo chain and for a change to only the ID photo. It closes the
     * loading dialog and submits when it succeeds.
     */
    private fun uploadIdPhoto(fileName: String, file: File) {
        TripApi().uploadWatermarkImage(
            "",
            fileName,
            file,
            object : JsonCallback<HttpResult<List<UpLoadImgBean>>>(this) {
                // Set only when a resource id was stored in idPhotoId.
                var uploaded = false
                override fun onSuccess(response: Response<HttpResult<List<UpLoadImgBean>>>?) {
                    super.onSuccess(response)
                    if (response != null && response.body() != null) {
                        val result: HttpResult<List<UpLoadImgBean>>? = response.body()
                        if (result?.data != null) {
                            val upLoadImgBean: UpLoadImgBean =
                                result.data.get(0)
                            idPhotoId = upLoadImgBean.file_resource_id
                            uploaded = true
                        }
                    }
                }

                override fun onFinish2() {
                    super.onFinish2()
                    if (loadingDialog != null && loadingDialog!!.isShowing) {
                        loadingDialog?.close()
                    }
                    if (uploaded) submitApplication()
                }
            })
    }

    /**
     * The text fields are read again here rather than passed in, so the values on screen at the
     * end of the uploads are the ones sent. The type goes as the numeric certificateType, not the
     * displayed name.
     */
    private fun submitApplication() {
        val realName = findViewById<EditText>(R.id.realnamemanualreviewa_name_et).text.toString()
        val certificateTypeNo: String =
            findViewById<EditText>(R.id.realnamemanualreviewa_cardnumber_et).text.toString()
        val address: String = findViewById<EditText>(R.id.realnamemanualreviewa_country_et).text.toString()

        TripApi().submitRealNameAuth(this, realName, certificateType, certificateTypeNo, address, handPhotoId, idPhotoId, object : JsonCallback<HttpResult<Any>>(this) {
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                if (response != null && response.body() != null) {
                    val result: HttpResult<Any>? = response.body()
                    // Success needs both code 0 and non-null data. It then sets the real-name
                    // flag, finishes this screen and opens the progress screen.
                    if (result?.code == 0) {
                        if (result.data != null) {
                            val toast: Toast =
                                Toast.makeText(this@RealnameManualReviewActivity, "申请提交成功", Toast.LENGTH_SHORT)
                            toast.show()
                            RealnameFlagHolder.setRealNameUseFlag(true)
                            this@RealnameManualReviewActivity.finish()
                            ActivityLauncher.startActivity(
                                this@RealnameManualReviewActivity,
                                RealnameProgressActivity::class.java
                            )
                        }
                    }
                }
            }
        })
    }
}
