/*
 * Lets the user report a misused vehicle. A three-column grid of violation labels toggles
 * selections, a QR scan fills the vehicle number field, and one gallery or camera picture is shown
 * as the upload area's background and uploaded at once. Scan and picture results both return
 * through onActivityResult and are told apart by request code. The upload's returned resource id
 * is kept in a field, and the submit button checks the vehicle number, the selections, that id and
 * the remark in turn before sending the report.
 */
package com.cylazo.trip.activity

import android.Manifest
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.request2.TripApi
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lzy.okgo.model.Response
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.UpLoadImgBean
import com.cylazo.trip.utils.JsonCallback
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.zxing.integration.android.IntentIntegrator
import java.io.File

class ReportIllegalActivity : BaseActivity() {
    // 所有可选的选项
    private val reportTypes = mutableListOf("加私锁", "车停楼道", "车停车库", "车停小区", "车身有广告", "车停盲道", "车停绿化带", "车停机动车道", "车停桥梁涵洞", "其他")
    // 已选中的选中索引
    private var selectedItems = ArrayList<Int>()
    // 上传图片返回的id
    private var uploadedImageId: String = ""

    /**
     * Adapter over reportTypes. A row is drawn as selected when its position is in selectedItems,
     * so that list of indices is the only selection state and the labels themselves never change.
     */
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_reportillegala_rv) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.item_reportillegala_itemtitle_tv, item)
            // 判断当前项是否被选中
            if (selectedItems.contains(helper.layoutPosition)) {
                helper.setTextColor(R.id.item_reportillegala_itemtitle_tv, resources.getColor(R.color.white))
                helper.setBackgroundResource(R.id.item_reportillegala_itemtitle_tv, R.drawable.shape_reportillegala_choose)
            } else {
                helper.setTextColor(R.id.item_reportillegala_itemtitle_tv, resources.getColor(R.color.black))
                helper.setBackgroundResource(R.id.item_reportillegala_itemtitle_tv, R.drawable.shape_reportillegala_normal)
            }
        }
        // 切换选中状态
        fun toggleSelection(position: Int) {
            // Tapping a selected label removes its index and tapping an unselected one appends it,
            // so selectedItems keeps the order of taps. The full notifyDataSetChanged redraw
            // restyles every cell.
            if (selectedItems.contains(position)) selectedItems.remove(position) else selectedItems.add(position)
            notifyDataSetChanged() // 更新界面
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_report_illegal
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /*二维码*/
        if (requestCode == MwebViewActivity.getScanRequestCode() && resultCode == RESULT_OK) {
            val scanResult = data?.getStringExtra("SCAN_RESULT")
            if (scanResult == null) {
                Toast.makeText(this@ReportIllegalActivity, "扫码失败", Toast.LENGTH_SHORT).show()
                return
            }
            var vid = extractIdFromUrl(scanResult)
            if (vid == "") {
                Toast.makeText(this@ReportIllegalActivity, "二维码格式不正确", Toast.LENGTH_SHORT).show()
            } else {
                // 设置车辆编号
                val vidEt: EditText = findViewById(R.id.reportillegala_vid_et)
                vidEt.setText(vid)
            }
            return
        }
        /*照片*/
        if (188 == requestCode && resultCode == RESULT_OK && data != null) {
            val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            val path = if (selectList[0].isCompressed) selectList[0].compressPath else selectList[0].path
            // 设置图片为背景
            val backgroundLl: RelativeLayout = findViewById(R.id.reportillegala_uppic_rl)
            backgroundLl.background = Drawable.createFromPath(path)
            // 上传说明图片
            val array = path.split("/")
            uploadedImageId = ""
            // The file name sent is the text after the last slash, so /sdcard/DCIM/IMG_1.jpg
            // uploads as IMG_1.jpg.
            uploadImage(array[array.size - 1], File(path))
        }
    }

    override fun initView() {
        super.initView()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "举报违章")
        val rv = findViewById<RecyclerView>(R.id.reportillegala_item_rv)
        // Three labels per row. The same RecyclerView is looked up again below to attach the
        // adapter.
        rv.layoutManager = GridLayoutManager(this, 3)
        val rvitem = findViewById<RecyclerView>(R.id.reportillegala_item_rv)
        rvitem.adapter = adapter
        // The clicked position is handed to toggleSelection. It is also an index into reportTypes,
        // because that list is loaded into the adapter unchanged below.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                this@ReportIllegalActivity.adapter.toggleSelection(position)
            }
        })
        this.adapter.setNewInstance(reportTypes)
        // All three views share clickListener, which branches on the view id.
        findViewById<ImageView>(R.id.reportillegala_scan_img).setOnClickListener(clickListener)
        findViewById<RelativeLayout>(R.id.reportillegala_uppic_rl).setOnClickListener(clickListener)
        findViewById<Button>(R.id.reportillegala_commit_btn).setOnClickListener(clickListener)
    }

    /**
     * 上传车辆图片
     */
    private fun uploadImage(fileName: String, file: File) {
        // Only onSuccess is overridden here. Any other outcome is left to JsonCallback, and the
        // field keeps the empty value it was given when the picture was picked.
        TripApi().uploadImage("", fileName, file, object : JsonCallback<HttpResult<List<UpLoadImgBean>>>(this) {
            override fun onSuccess(response: Response<HttpResult<List<UpLoadImgBean>>>?) {
                super.onSuccess(response)
                if (response?.body() != null && response.body().data != null) {
                    // uploadedImageId is emptied when a picture is picked and set only when its
                    // upload returns data. It holds the first returned resource id, which is what
                    // sendReport sends, so an empty value blocks submitting.
                    uploadedImageId = response.body().data[0].file_resource_id
                }
            }
        })
    }

    /**
     * 点击事件
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { v: View? ->
        when (v?.id) {

            R.id.reportillegala_scan_img -> {
                startScan()
            }
            /*上传图片*/
            R.id.reportillegala_uppic_rl -> {
                openPictureSelector()
            }
            /*提交举报*/
            R.id.reportillegala_commit_btn -> {
                // Checks run in a fixed order: vehicle number, at least one violation type, an
                // uploaded picture id, then a remark. The first failing check shows its toast and
                // returns without sending.
                val vidEt: EditText = findViewById(R.id.reportillegala_vid_et)
                val vid = vidEt.text.toString()
                val remarkEt: EditText = findViewById(R.id.reportillegala_remark_et)
                val remark = remarkEt.text.toString()
                // 验证参数 ，是否选中了选项
                if (vid == "") {
                    Toast.makeText(this@ReportIllegalActivity, "车辆编号不能为空", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                if (selectedItems.isEmpty()) {
                    Toast.makeText(this@ReportIllegalActivity, "请选择违章类型", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                var types = ""
                // Labels are joined in the order they were tapped, each followed by a bar. For
                // example, tapping index 5 and then index 0 gives 车停盲道|加私锁| with a trailing
                // separator.
                selectedItems.forEach { types+=reportTypes[it] +"|"}

                if (uploadedImageId.isEmpty()) {
                    Toast.makeText(this@ReportIllegalActivity, "请上传违章图片", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // 判断说明是否填写了内容
                if (remark.isEmpty()) {
                    Toast.makeText(this@ReportIllegalActivity, "请描述车辆具体违章情况", Toast.LENGTH_SHORT).show()
                    return@OnClickListener
                }
                // The report kind is passed as the fixed value 4, together with the fields
                // collected above.
                sendReport(4,vid,types,uploadedImageId,remark)
            }

        }
    }

    /**
     * 提交 举报信息
     */
    private fun sendReport(type:Int,vid:String,types :String,imageId:String,remark:String){
        TripApi().reportFault("",type,vid,types,imageId,remark,object :JsonCallback<HttpResult<Any>>(this){
            override fun onSuccess(response: Response<HttpResult<Any>>?) {
                super.onSuccess(response)
                // The screen closes only on code 0; JsonCallback shows the server's message otherwise.
                if (response?.body() != null && response.body().code == 0) {
                    this@ReportIllegalActivity.finish()
                    Toast.makeText(this@ReportIllegalActivity, "感谢你的上报", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 开始扫码
     */
    private fun startScan() {
        requestScanPermission()
    }

    private fun requestScanPermission() {
        // Camera permission is requested at run time. The scanner is launched only when it is
        // granted; otherwise a toast is shown and nothing else happens.
        AndPermission.with(this).runtime().permission(Manifest.permission.CAMERA).onGranted(object : Action<List<String?>?> {
            override fun onAction(data: List<String?>?) {
                // The scanner accepts QR codes only, uses NewQrScanActivity as its capture screen
                // and shows no prompt text. It answers with MwebViewActivity's scan request code,
                // which onActivityResult checks.
                val integrator = IntentIntegrator(this@ReportIllegalActivity)
                // Only the class of this instance is used, to name the capture activity.
                val scanActivity = NewQrScanActivity()
                integrator.setRequestCode(MwebViewActivity.getScanRequestCode())
                integrator.setCaptureActivity(scanActivity.javaClass)
                integrator.setDesiredBarcodeFormats(*arrayOf("QR_CODE"))
                integrator.setPrompt("")
                integrator.initiateScan()
            }
        }).onDenied { // 授权失败，给出提示
            Toast.makeText(this@ReportIllegalActivity, "获取拍照和闪光灯权限失败", Toast.LENGTH_SHORT).show()
        }.start()
    }

    /**
     * 选择违章图片
     */
    private fun openPictureSelector() {
        // Picks one image from the gallery, or lets the user take a photo instead. Camera shots
        // are written to pictureDir, and the result returns with request code 188.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage()).theme(R.style.picture_default_style) // 设置相册UI风格
                .minSelectNum(1)
                .maxSelectNum(1)
                .previewImage(true)
                .isCamera(true)
                .openClickSound(true)
                .isZoomAnim(true)
                .setOutputCameraPath(this.pictureDir)
                .forResult(188)
    }

    /**
     * Computed on each read. From Android 9 (API 28) on, it is a PictureSelector/image folder
     * under the app's external Pictures directory; before that, the same folder under the root of
     * external storage. mkdirs creates the folder if it is absent, and its result is not checked.
     */
    private val pictureDir: String
        private get() {
            val rootDir: String
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                rootDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)?.path + "/PictureSelector/image/"
            } else {
                rootDir = Environment.getExternalStorageDirectory().absolutePath + "/PictureSelector/image/"
            }
            val folderFile = File(rootDir)
            folderFile.mkdirs()
            return rootDir
        }
}
