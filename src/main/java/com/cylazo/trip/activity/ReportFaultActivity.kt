/*
 * Runs a fault-report form for a vehicle. The user can scan a QR code to fill in the vehicle
 * number, tap fault types in a four-column grid, pick one picture and type a description. The
 * picture is uploaded as soon as it is picked, and the id the server returns is kept in
 * uploadedImageId. selectedTypes follows the grid taps. Submitting checks both fields before
 * sending, so the upload has to finish before a report can go out; a successful report closes the
 * screen.
 */
package com.cylazo.trip.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.listener.OnItemClickListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.ReportFaultBean
import com.cylazo.trip.model.UpLoadImgBean
import com.cylazo.trip.utils.JsonCallback
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import app.request2.TripApi
import com.google.zxing.integration.android.IntentIntegrator

import java.io.File

class ReportFaultActivity : BaseActivity() {
    /**
     * Built in initView and shared with the RecyclerView, so it is null until initView has run.
     */
    private var adapter : BaseQuickAdapter<ReportFaultBean, BaseViewHolder>? = null // 定义RecyclerView的adapter
    private val faultList = ArrayList<ReportFaultBean>() // 定义RecyclerView的数据集合
    /**
     * Holds labels in the order they were tapped. Tapping a label a second time removes it, and at
     * submit the labels are joined with "|".
     */
    private val selectedTypes = ArrayList<String>() // 用于存储选中的故障类型
    /**
     * Empty means no upload has been confirmed yet. It is cleared before each new upload and set
     * only in the upload success callback.
     */
    private var uploadedImageId: String = "" // 用于存储已上传图片的ID

    override fun getLayoutId()  : Int{
        return R.layout.activity_report_fault
    }
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "故障申请")

    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The request code is the one openScanner passes to IntentIntegrator, so only results from
        // that scan land here.
        if (requestCode == MwebViewActivity.getScanRequestCode() && resultCode == Activity.RESULT_OK) {
            // 扫码结果
            val scanResult = data?.getStringExtra("SCAN_RESULT")
            if (scanResult != null) {
                // 处理扫码结果
                val carId = extractIdFromUrl(scanResult)
                // extractIdFromUrl returning an empty string is taken as an unreadable code, and
                // the vehicle field is left unchanged.
                if (carId == "") {
                    Toast.makeText(this@ReportFaultActivity, "二维码格式不正确", Toast.LENGTH_SHORT).show()
                } else {
                    // A scanned id overwrites whatever was typed in the field, and it can still be
                    // edited before submitting.
                    findViewById<EditText>(R.id.reportfaulta_vid_et).setText(carId)
                }

            } else {
                // 扫码失败
                Toast.makeText(this@ReportFaultActivity, "扫码失败", Toast.LENGTH_SHORT).show()
            }

        } else if (188 == requestCode && Activity.RESULT_OK == resultCode) {
            // Request code 188 matches forResult(188) in openPictureSelector. A cancelled pick
            // returns a different resultCode and never reaches this branch.
            if (data != null) {
                // 结果回调
                val selectList = PictureSelector.obtainMultipleResult(data)
                var result = ""
                // Only the first picked item is used. Its compressed path is taken when isCompressed is
                // true; otherwise its original path is used.
                result = if (selectList[0].isCompressed) {
                    selectList[0].compressPath
                } else {
                    selectList[0].path
                }

                findViewById<RelativeLayout>(R.id.reportfaulta_uppic_rl).run {
                    // The picked image is drawn straight from its file as the upload area's
                    // background, which serves as the preview.
                    background = Drawable.createFromPath(result)
                }

                // 获取文件名 从path截取
                val fileNames = result.split("/")
                // The name is the last path segment, so "/sdcard/Pictures/IMG_1.jpg" gives
                // "IMG_1.jpg".
                val fileName = fileNames[fileNames.size - 1]

                Log.d("test111", "fileName=================${fileName}")

                // Cleared first so that if the new upload fails, an older picture's id is not
                // submitted under the new preview.
                uploadedImageId = ""
                uploadReportImage(fileName, File(result))

            }
        }
    }

    override fun initView() {
        super.initView()

        // 初始化RecyclerView
        adapter = initRvAdapter()
        findViewById<RecyclerView>(R.id.reportfaulta_rv).run {
            adapter = this@ReportFaultActivity.adapter
        }
        findViewById<RecyclerView>(R.id.reportfaulta_rv).run {
            // Four columns: the nine types below lay out as rows of 4, 4 and 1.
            layoutManager = GridLayoutManager(this@ReportFaultActivity, 4)
        }
        // 填充RecyclerView数据
        faultList.add(ReportFaultBean("开关锁", R.mipmap.icon_reportfaulta_kgs))
        faultList.add(ReportFaultBean("车把手", R.mipmap.icon_reportfaulta_cbs))
        faultList.add(ReportFaultBean("车轮", R.mipmap.icon_reportfaulta_cl))
        faultList.add(ReportFaultBean("刹车", R.mipmap.icon_reportfaulta_sc))
        faultList.add(ReportFaultBean("脚踏", R.mipmap.icon_reportfaulta_jt))
        faultList.add(ReportFaultBean("二维码", R.mipmap.icon_reportfaulta_ewm))
        faultList.add(ReportFaultBean("链条", R.mipmap.icon_reportfaulta_chain))
        faultList.add(ReportFaultBean("车灯", R.mipmap.icon_reportfaulta_cd))
        faultList.add(ReportFaultBean("其他", R.mipmap.icon_reportfaulta_qt))
        // The adapter shows faultList, so a click position is also an index into faultList, which
        // the item listener relies on.
        adapter?.setNewInstance(faultList)

        // 上传图片
        findViewById<RelativeLayout>(R.id.reportfaulta_uppic_rl).run {
            setOnClickListener {
                // 上传图片
                openPictureSelector()
            }
        }
        // 扫码
        findViewById<ImageView>(R.id.reportfaulta_scan_img).run {
            setOnClickListener {
                // 打开二维码扫描界面
                openScanner()
            }
        }
        // 提交
        findViewById<Button>(R.id.reportfaulta_commit_btn).run {
            setOnClickListener {
                // 获取车辆编号
                val vehicleId = this@ReportFaultActivity.findViewById<EditText>(R.id.reportfaulta_vid_et).text.toString()
                // 获取故障描述
                val faultDescription = this@ReportFaultActivity.findViewById<EditText>(R.id.reportfaulta_remark_et).text.toString()

                // The checks run in this order, and the first one that fails shows its message and
                // stops the submit. Only the empty string is rejected here.
                if (vehicleId == "") {
                    Toast.makeText(this@ReportFaultActivity, "车辆编号不能为空", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (selectedTypes.isEmpty()) {
                    Toast.makeText(this@ReportFaultActivity, "请选择故障类型", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (uploadedImageId.isEmpty()) {
                    Toast.makeText(this@ReportFaultActivity, "请上传故障图片", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                if (faultDescription.isEmpty()) {
                    Toast.makeText(this@ReportFaultActivity, "请描述车辆具体故障", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // 提交故障申报
                val faultTypesStr = StringBuilder()
                // Each label gets a trailing separator, so tapping 车轮 then 刹车 sends "车轮|刹车|".
                for (faultType in selectedTypes) {
                    faultTypesStr.append(faultType).append("|")
                }

                // The first argument is always 1 here.
                submitReport(
                    1,
                    vehicleId,
                    faultTypesStr.toString(),
                    uploadedImageId,
                    faultDescription
                )
            }
        }
    }

    /**
     * Builds an adapter that binds each ReportFaultBean's icon and label into
     * item_reportfaulta_rv, and attaches the shared click listener.
     */
    private fun initRvAdapter() : BaseQuickAdapter<ReportFaultBean,BaseViewHolder>{
        val adapter = object : BaseQuickAdapter<ReportFaultBean,BaseViewHolder>(R.layout.item_reportfaulta_rv) {
            override fun convert(helper : BaseViewHolder, item : ReportFaultBean){
                helper.setImageResource(R.id.item_reportfaulta_rv_img, item.imgId)
                helper.setText(R.id.item_reportfaulta_rv_tv,item.type)
            }
        }


        // itemClickListener is a property set while the activity is constructed, so it is already
        // assigned when initView calls this.
        adapter.setOnItemClickListener(itemClickListener)
        return adapter
    }

    private val itemClickListener = object : OnItemClickListener {
        override fun onItemClick(adapter : BaseQuickAdapter<*,*>, view : View, position : Int) {
            // The view's selected flag drives how the item looks, and selectedTypes drives what is
            // sent. Each tap flips both together.
            with(view) {
                // 切换选中状态
                isSelected = !isSelected
                invalidate() // 触发重新绘制，更新 item 的外观

                val type = faultList[position].type

                // Membership is checked by label text, so each label appears in the list at most
                // once.
                if (!selectedTypes.contains(type)) {
                    selectedTypes.add(type)
                } else {
                    selectedTypes.remove(type)
                }
            }
        }
    }
    /**
     * Opens an image-only gallery limited to exactly one pick, with the camera allowed. Camera
     * shots are saved under picturePath().
     */
    private fun openPictureSelector() {
        // 打开图片选择，结果以请求码 188 回到 onActivityResult
        PictureSelector.create(this@ReportFaultActivity)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_default_style)
            .minSelectNum(1)
            .maxSelectNum(1)
            .previewImage(true)
            .isCamera(true)
            .openClickSound(true)
            .isZoomAnim(true)
            .setOutputCameraPath(picturePath())
            .forResult(188)
    }

    private fun picturePath(): String {
        // On API 28 and above the app's own external Pictures directory is used; below that, a
        // folder under the shared external storage root is used.
        val dir = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path + "/PictureSelector/image/"
        } else {
            Environment.getExternalStorageDirectory().absolutePath + "/PictureSelector/image/"
        }

        // mkdirs returns false when the folder already exists, and the path is returned either
        // way.
        val createDir = File(dir).mkdirs()

        if (createDir) {
            return dir
        }

        return dir
    }

    /**
     * Scanning never starts directly. It waits for the camera permission result.
     */
    private fun openScanner() {
        requestCameraPermission()
    }

    private fun requestCameraPermission() {
        // 申请相机权限，授权后打开扫码界面，拒绝时提示
        AndPermission.with(this)
            .runtime()
            .permission(Manifest.permission.CAMERA)
            .onGranted(Action<List<String>> {
                // The NewQrScanActivity instance is created only to read its class.
                // IntentIntegrator launches its own instance as the capture screen.
                val scanner = IntentIntegrator(this)
                val activity_ = NewQrScanActivity()

                // This must stay equal to the code that onActivityResult compares against, or the
                // scan result is ignored.
                scanner.setRequestCode(MwebViewActivity.getScanRequestCode())
                scanner.setCaptureActivity(activity_.javaClass)
                // Only QR codes are decoded, and the prompt under the viewfinder is blank.
                scanner.setDesiredBarcodeFormats(*arrayOf("QR_CODE"))
                scanner.setPrompt("")
                scanner.initiateScan()

            })
            .onDenied(Action<List<String>> {
                // On denial only a message is shown, and no scan is started.
                Toast.makeText(
                    this@ReportFaultActivity,
                    "获取拍照和闪光灯权限失败",
                    Toast.LENGTH_SHORT
                ).show()
            })
            .start()
    }

    /**
     * Uploads the picked file under fileName. On success, the first returned item's
     * file_resource_id becomes uploadedImageId, which unblocks the submit.
     */
    private fun uploadReportImage(fileName : String, img : File) {
        val tripApi = TripApi()

        tripApi.uploadImage(
            "",
            fileName,
            img,
            object : JsonCallback<HttpResult<List<UpLoadImgBean>>>(this@ReportFaultActivity) {
                override fun onSuccess(response : Response<HttpResult<List<UpLoadImgBean>>>?) {
                    super.onSuccess(response)

                    val result = response?.body()

                    // A null body leaves uploadedImageId empty, so submitting stays blocked.
                    if (null == result) return

                    // 获取图片ID
                    val data = result.data
                    // A missing data list leaves the id empty, just as a null body does.
                    if (data != null) {
                        uploadedImageId = data[0].file_resource_id
                    }
                }
            }
        )
    }

    /**
     * Sends the report through TripApi. The JsonCallback is bound to this activity, and only a
     * response with code 0 counts as done.
     */
    private fun submitReport(
        type : Int,
        vehicleId : String,
        faultTypes : String,
        fileId : String,
        faultContent : String
    ) {
        val tripApi = TripApi()

        tripApi.reportFault(
            "",
            type,
            vehicleId,
            faultTypes,
            fileId,
            faultContent,
            object : JsonCallback<HttpResult<Any>>(this@ReportFaultActivity) {
                override fun onSuccess(response : Response<HttpResult<Any>>?) {
                    super.onSuccess(response)

                    val result = response?.body()

                    // Only code 0 is taken as success; JsonCallback shows the server's message
                    // otherwise. result.data is not checked.
                    if (null == result || result.code != 0) return

                    // 提示用户提交成功
                    finish()
                    // The message is shown after finish() has been called, as the screen closes.
                    Toast.makeText(this@ReportFaultActivity, "感谢你的建议", Toast.LENGTH_SHORT).show()

                }
            }
        )
    }

}
