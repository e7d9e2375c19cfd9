/*
 * Scans QR codes with a QRCodeView once the camera permission is granted. It then either returns
 * the id part of the code to a caller that passed an "other" extra, or sends it to TripApi to look
 * up the vehicle. The camera starts in onStart, spotting begins 200 ms later through scanHandler,
 * and onStop undoes both. A response with code 0 opens ScanResultActivity and finishes; any other
 * response or an error restarts spotting. flashlightOn tracks the flash, and the button and the
 * dark-scene hint both keep it and its label in step. Typed entry goes through ManualInputActivity
 * with request code 1011.
 */
package com.cylazo.trip.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.RidingOrder
import com.cylazo.trip.utils.JsonCallback
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import logging.Logger
import app.request2.TripApi
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_rqcode.*
import org.jetbrains.anko.alert

class QRCodeActivity : BaseActivity() , QRCodeView.Delegate {

    /**
     * Set both by the button and by onCameraAmbientBrightnessChanged, so a press after an
     * automatic switch-on turns the flash off.
     */
    var flashlightOn = false
    override fun getLayoutId(): Int {
        return R.layout.activity_rqcode
    }

    override fun initStatusBar() {
        super.initStatusBar()
        StatusBarUtil.setTransparent(this)
    }

    /**
     * Holds only the latest request's callback, so onDestroy can detach it from this activity.
     */
    var callback: JsonCallback<HttpResult<RidingOrder>>? = null

    override fun initView() {

        checkCameraPermission()//检查拍照权限

        img_qr_code_close.setOnClickListener {
            finish()
        }

        //手电筒开关
        tv_open_flashlight.setOnClickListener {
            if (flashlightOn) {
                mZXingView.closeFlashlight()
                flashlightOn = false
                tv_open_flashlight.text = "打开手电筒"
            } else {
                mZXingView.openFlashlight()
                flashlightOn = true
                tv_open_flashlight.text = "关闭手电筒"
            }
        }

        tv_manual_input.setOnClickListener {
            // Request code 1011 is the one onActivityResult checks; other codes are ignored.
            ActivityLauncher.startForResult(this, ManualInputActivity::class.java, 1011)
        }
    }

    private fun checkCameraPermission(){
        //检测拍照权限
        AndPermission.with(this)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {//获取成功
                        // The delegate is set only here, so without the permission no scan or
                        // brightness callbacks arrive.
                        mZXingView.setDelegate(this@QRCodeActivity)
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(permissions: List<String>) {//获取失败
                        alert {
                            title = "提示"
                            message = "扫码功能需要获取拍照权限,请前往设置授权拍照权限"
                            positiveButton("确定") {
                                it.dismiss()
                                // Refusal closes the screen once the dialog is confirmed.
                                finish()
                            }
                        }.show()
                    }
                }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1011 && resultCode == Activity.RESULT_OK && data != null) {
            // With an "other" extra, typed text is returned unchanged, not cut at "id=" as scanned
            // text is, and no order is requested.
            if (intent.extras != null && intent.extras!!.get("other")!=null){
                setResult(Activity.RESULT_OK, Intent().putExtra("result", data.getStringExtra("SCAN_RESULT")))
                finish()
                return
            }
            // Typed text is sent as the vehicle id as entered; the !! throws if no SCAN_RESULT
            // extra came back.
            requestRidingOrder(data.getStringExtra("SCAN_RESULT")!!)
        }
    }

    override fun onStart() {
        super.onStart()
        mZXingView.startCamera()
        // Message 0 starts spotting 200 ms after the camera starts.
        scanHandler.sendEmptyMessageDelayed(0, 200)
    }

    /**
     * Every message starts spotting and shows the scan box; onStop removes a pending message 0 so
     * it cannot fire after the camera is stopped.
     */
    private val scanHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            mZXingView.startSpotAndShowRect()
        }
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Logger.log("扫描结果：$result")
        // Spotting stops before the request so no second result arrives while it is pending; only
        // the callback, or a missing location, restarts it.
        mZXingView.stopSpot()
        vibrate()
        //如果是其他界面调用,返回扫描结果
        if (intent.extras != null && intent.extras!!.get("other")!=null){
            // Only the text after the first "id=" is kept: "...?id=123" gives "123"; no "id=" gives "".
            setResult(Activity.RESULT_OK, Intent().putExtra("result", result.toString().split("id=").getOrElse(1) { "" }))
            finish()
            return
        }
        // Same id extraction as above; a code without "id=" sends "".
        requestRidingOrder(result.toString().split("id=").getOrElse(1) { "" })
    }

    /** 请求骑行订单 */
    private fun requestRidingOrder(result: String) {
        // A new callback per request replaces the field, so only the newest one is detached in
        // onDestroy.
        callback = RidingOrderCallback(this,true)
        val location = App.aMapLocation
        // With no known location no request is sent, and spotting goes on for the next code.
        if (location != null)
            TripApi().scanVehicle(this, location.latitude, location.longitude, result, callback)
        else
            mZXingView.startSpot()
    }
    private inner class RidingOrderCallback(context: Context?, canShow: Boolean) : JsonCallback<HttpResult<RidingOrder>>(context, canShow) {
        override fun onSuccess(response: Response<HttpResult<RidingOrder>>?) {
            super.onSuccess(response)
            // Only code 0 counts as success; its data is passed to ScanResultActivity under
            // "carInfo".
            if (response != null && response.body()!=null&& response.body().code == 0) {
                ActivityLauncher.start(this@QRCodeActivity, ScanResultActivity::class.java, "carInfo" to response.body().data)
                finish()
                return
            }
            // A late failure response shows no dialog on a destroyed activity, and spotting stays
            // stopped.
            if ((this@QRCodeActivity).isDestroyed) return
            alert {
                title = "提示"
                // A missing body or message shows the text "null".
                message = response?.body()?.retmsg.toString()
                positiveButton("确定") {
                    // Spotting resumes only when the dialog is confirmed, so no scan arrives while
                    // it is open.
                    mZXingView.startSpot()
                    it.dismiss()
                }
            }.show()
        }

        override fun onError(response: Response<HttpResult<RidingOrder>>?) {
            super.onError(response)
            // After a failed request, spotting resumes so another code can be scanned.
            mZXingView.startSpot()
        }
    }

    /**
     * Gives 200 ms of vibration as feedback for each decoded code.
     */
    private fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        val tipText = mZXingView.scanBoxView.tipText
        val ambientBrightnessTip = "\n环境过暗，请打开闪光灯"
        if (isDark) {
            // The tip is appended at most once, and the flash, its state and label are switched on
            // only when it is first added, e.g. "A" becomes "A" plus the tip.
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.scanBoxView.tipText = tipText + ambientBrightnessTip
                mZXingView.openFlashlight()
                tv_open_flashlight.text = "关闭手电筒"
                flashlightOn = true
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Keeps only the text before the tip, e.g. "A" plus tip gives "A"; the flash and
                // its label are left on.
                val tip = tipText.substring(0, tipText.indexOf(ambientBrightnessTip))
                mZXingView.scanBoxView.tipText = tip
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Logger.log("打开相机错误")
        // A camera that cannot open closes the screen without a result.
        finish()
    }

    override fun onStop() {
        // The camera, and spotting still waiting to begin, are stopped here and started again in
        // onStart, so they run only while the screen is visible.
        mZXingView.stopCamera()
        scanHandler.removeMessages(0)
        super.onStop()
    }

    override fun onDestroy() {
        mZXingView.onDestroy()
        super.onDestroy()
        // Detaches a callback that may still be pending from this activity after the scan view is
        // released.
        if (callback != null) callback!!.setContext(null)
    }

}
