/*
 * Launch screen that gates entry on a stored protocol agreement and on location and phone-state
 * permissions. It then takes one location fix to find the nearest vehicle's area before opening
 * MainActivity. initView shows the agreement dialog until agreement is saved; agreeing, or an
 * earlier agreement, leads to requestPermissions. Granted permissions lead to locateAndLoad.
 * Denial offers the app settings screen, and returning from it under code 100 rechecks both
 * permissions. locateAndLoad opens MainActivity from the vehicle request's onFinish2, loading the
 * cached user just before the switch.
 */
package com.cylazo.trip

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import app.config.ApiEndpoints
import app.request2.TripApi
import com.jaeger.library.StatusBarUtil
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.activity.MwebViewActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.model.VehList
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.LoadingDialogUtils
import com.cylazo.trip.utils.SingleLocationHelper
import com.cylazo.trip.utils.UserCache
import com.cylazo.trip.widget.UserAgreementDialog
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import launcher.ActivityLauncher

class SplashActivity : BaseActivity() {
    private var mDelayMillis = 1000L
    private var mShowProtocol = false

    override fun initView() {
        // The stored flag defaults to false, so a fresh install shows the agreement dialog; only
        // the agree button sets it to true.
        val ifAgree = LoadingDialogUtils.getParam(this, "key_ifAgreeProtocol", false) as Boolean
        if (!ifAgree) {
            UserAgreementDialog(this).apply {
                linkListener = object :
                    UserAgreementDialog.LinkClickListener {
                    // state picks the document shown in the web view: 1 the user protocol, 2 the
                    // privacy policy, 3 the payment agreement. Other values do nothing.
                    override fun onLinkClick(state: Int) {
                        when (state) {
                            1 -> {
                                ActivityLauncher.startActivity(
                                    this@SplashActivity, MwebViewActivity::class.java,
                                    "url" to ApiEndpoints.userProtocolUrl
                                )
                            }
                            2 -> {
                                ActivityLauncher.startActivity(
                                    this@SplashActivity, MwebViewActivity::class.java,
                                    "url" to ApiEndpoints.privacyPolicyUrl
                                )
                            }
                            3 -> {
                                ActivityLauncher.startActivity(
                                    this@SplashActivity, MwebViewActivity::class.java,
                                    "url" to ApiEndpoints.paymentAgreementUrl
                                )
                            }
                        }
                    }

                }

                agreementListener = object : UserAgreementDialog.AgreementListener {
                    override fun onAgreementClick(view: View) {
                        when (view.id) {
                            // Refusing closes the splash screen, and nothing else is started.
                            R.id.view_useragrementdialog_refuse_btn -> {
                                finish()
                            }
                            R.id.view_useragrementdialog_agree_btn -> {
                                // The agreement is saved before permissions are asked, so the
                                // dialog is not shown on the next launch even if permission is
                                // then denied.
                                LoadingDialogUtils.setParam(this@SplashActivity, "key_ifAgreeProtocol", true)
                                requestPermissions()
                                mDelayMillis = 100
                            }
                        }
                    }

                }
            }.show()


        } else {
            requestPermissions()
        }

    }

    override fun initStatusBar() {
        StatusBarUtil.setTransparent(this)
        StatusBarUtil.setLightMode(this)
    }

    override fun getLayoutId(): Int
        = R.layout.activity_splash

    private fun requestPermissions() {
        // The granted branch goes on to locateAndLoad. The denied branch explains that both
        // permissions are needed and offers the settings screen.
        AndPermission.with(this).runtime().permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)
                .onGranted(object : Action<List<String?>?> {
                    override fun onAction(data: List<String?>?) {
                        locateAndLoad()
                    }
                }).onDenied(object : Action<List<String?>?> {
                    override fun onAction(data: List<String?>?) {
                        val builder: AlertDialog.Builder = AlertDialog.Builder(this@SplashActivity)
                        builder.setMessage("使用车辆需要获取(定位)和(电话)权限,建议前往设置手动打开")
                                .setPositiveButton("去设置", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        Toast.makeText(this@SplashActivity, "点击权限，并打开全部权限", Toast.LENGTH_SHORT).show()
                                        val intent = Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        val uri = Uri.fromParts("package", getPackageName(), null)
                                        intent.data = uri
                                        // Request code 100 brings control back to
                                        // onActivityResult, which rechecks the permissions instead
                                        // of relying on the settings screen's result code.
                                        this@SplashActivity.startActivityForResult(intent, 100)
                                    }
                                })
                                .setNegativeButton("取消", object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        Toast.makeText(this@SplashActivity, "没有指定权限应用无法正常使用", Toast.LENGTH_SHORT).show()
                                        finish()
                                    }
                                })
                        val mAlertDialog: AlertDialog = builder.create()
                        mAlertDialog.show()
                    }
                }).start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        Log.d("testSplash", "requestCode=$requestCode")
        // A result under code 101 skips the location step and opens MainActivity directly.
        if (requestCode == 101) {
            ActivityLauncher.startActivity(this@SplashActivity, MainActivity::class.java)
            finish()
        }
        if (requestCode == 100) {
            // Both permissions are queried again directly; if either is still missing, the splash
            // finishes.
            if (AndPermission.hasPermissions(this@SplashActivity, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)) {
                locateAndLoad()
            } else {
                finish()
            }
        }
    }

    private fun locateAndLoad() {
        // Takes a single fix and stops the helper inside the callback, so no further updates
        // arrive. The fix is used only to ask for vehicles near it.
        SingleLocationHelper.startLocation(this@SplashActivity) { location ->
            SingleLocationHelper.stopLocation()

            // 拉取最近车辆的地址码
            TripApi().getAllVehicles(this@SplashActivity,
                    location.latitude,
                    location.longitude,
                    object : JsonCallback<HttpResult<VehList>>(this@SplashActivity) {
                        override fun onSuccess(response: Response<HttpResult<VehList>>?) {
                            super.onSuccess(response)
                            if (response?.body() != null && response.body().code == 0) {
                                if (response.body().data != null) {
                                    val vehList = response.body().data
                                    // Only the first vehicle's areaid sets App.adcode. An empty
                                    // list leaves any earlier value, and MainActivity falls back
                                    // to the fix's adCode while App.adcode is null.
                                    if (vehList.veh.size > 0) {
                                        val veh = vehList.veh[0]
                                        App.adcode = veh.areaid
                                    }
                                }
                            }
                        }

                        // Navigation sits in onFinish2 rather than onSuccess, so it does not
                        // depend on the response content. The switch waits 1500 ms.
                        override fun onFinish2() {
                            super.onFinish2()
                            Handler().postDelayed({
                                // The cached user is loaded just before MainActivity starts,
                                // because MainActivity treats a null App.userInfo as logged out
                                // and opens login.
                                App.userInfo = UserCache.getObject(
                                        this@SplashActivity,
                                        ApiEndpoints.userInfoKey) as UserInfo?
                                ActivityLauncher.startActivity(this@SplashActivity, MainActivity::class.java)
                                finish()
                            }, 1500L)
                        }
                    })
        }
    }
}
