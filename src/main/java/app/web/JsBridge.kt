/*
 * Exposes native actions to JavaScript in an AgentWeb page: opening another web screen, reading
 * the user id, showing toasts, closing a screen, dialing, opening Sobot chat and QR scanning. The
 * held activity is the context for launches, toasts and permission prompts.
 */
package app.web

import android.Manifest
import android.webkit.JavascriptInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.just.agentweb.AgentWeb
import com.sobot.chat.api.model.Information
import com.sobot.chat.SobotApi
import com.cylazo.trip.App
import com.cylazo.trip.activity.MwebViewActivity
import com.cylazo.trip.activity.QRCodeActivity
import com.cylazo.trip.utils.dialPhone
import launcher.ActivityLauncher
import manager.AppManager

/**
 * JS <-> Android 交互
 */
class JsBridge(var agentWeb: AgentWeb, var activity: AppCompatActivity) {




    /**
     * 打开网页界面
     */
    @JavascriptInterface
    fun startActivity(url: String) {
        // Opens a new MwebViewActivity with the given address passed under the extra key "url".
        ActivityLauncher.start(activity, MwebViewActivity::class.java, arrayOf(Pair("url", url)))
    }

    /**
     * 获取用户id
     */
    @JavascriptInterface
    fun getUserId():String{
        // Returns an empty string when App.userInfo is null, so the page gets a string rather than
        // null.
        return App.userInfo?.uid ?: ""
    }

    /**
     * 吐司
     */
    @JavascriptInterface
    fun toast(content: String) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show()
    }

    /**
     * 当前界面退出
     */
    @JavascriptInterface
    fun currentFinsh() {
        // Finishes the activity AppManager reports as current, not necessarily the activity given
        // to this bridge.
        AppManager.getInstance().currentActivity().finish()
    }

    /**
     * 拨打电话
     */
    @JavascriptInterface
    fun callPhone(phone: String) {
        dialPhone(activity, phone)
    }

    /**
     * 启动在线客服
     */
    @JavascriptInterface
    fun startSobotChat() {
        val info = Information()
        info.setAppkey("")
        SobotApi.startSobotChat(activity, info)
    }

    /**
     * 启动扫码
     */
    @JavascriptInterface
    fun startScan() {
        requestCameraPermission()
    }

    @JavascriptInterface
    fun goPay(amount: String) {
    }

    /**
     * 检查权限并启动扫码界面
     */
    private fun requestCameraPermission() {
        // The QR screen is launched for a result with MwebViewActivity's scan request code and
        // extra "other" set to true, but only after camera permission is granted; a denial shows a
        // toast instead.
        com.yanzhenjie.permission.AndPermission.with(activity).runtime().permission(Manifest.permission.CAMERA).onGranted { permissions: List<String> ->
            ActivityLauncher.startForResult(activity, QRCodeActivity::class.java, MwebViewActivity.getScanRequestCode(), arrayOf<Pair<String, Any?>>("other" to true))
        }.onDenied { permissions: List<String> -> toast("扫码功能需要获取拍照权限,请前往设置授权拍照权限") }.start()
    }

}
