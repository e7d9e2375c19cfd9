/*
 * Runs the SMS-code login screen. When started with a "phone" extra, it requests a code at once
 * and logs in when six digits are entered or the button is pressed, sending the last known
 * location with the code. Location tracking starts in every case and writes into App.aMapLocation,
 * which both login paths read. A successful code request starts a 60-second countdown that locks
 * the resend label. A successful login saves the user, returns RESULT_OK and may then open
 * real-name or deposit screens. onDestroy clears the context on both held callbacks.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.widget.Toast
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.isRideAllowed
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.model.UserInfo
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.SingleLocationHelper
import com.cylazo.trip.widget.VerifyEditText
import logging.Logger
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_check_verification.*

class CheckVerificationActivity: BaseActivity() {
    // Created once in initView and reused for every login attempt; kept in a field so onDestroy
    // can detach it.
    var loginCallback: JsonCallback<HttpResult<UserInfo>>? = null
    // Replaced on each sendCodeRequest, so onDestroy detaches only the most recent code callback.
    var codeCallback: JsonCallback<HttpResult<Any>>? = null
    // Set by initCountdown at the start of initView, before any code request can complete and
    // start it.
    private lateinit var countTime: CountDownTimer

    override fun initView() {
        initTitleBar(findViewById(R.id.toolbar),true,"登录/注册")
        initCountdown()
        // Each location result overwrites App.aMapLocation; until the first one arrives, both
        // login paths show a "locating" toast instead of sending.
        SingleLocationHelper.startLocation(this) { App.aMapLocation = it }
        // Login is wired only when a "phone" extra exists; its value is read with toString, so a
        // non-String extra is accepted too.
        if (intent.extras != null && intent.extras!!["phone"] != null) {
            loginCallback = LoginCallback(this, true)
            val phone = intent.extras!!["phone"].toString()
            //验证码输入监听
            veriFyeditText.setInputCompleteListener(object : VerifyEditText.InputCompleteListener {
                override fun onInputComplete(text: VerifyEditText?, code: String) {
                    if (code.length == 6) {
                        var cityCode = ""
                        // The city code prefers App.adcode, falls back to the located
                        // adCode, and stays empty if neither is set.
                        if (App.adcode != null) cityCode = App.adcode!!
                        else if (App.aMapLocation != null) cityCode = App.aMapLocation!!.adCode
                        val location = App.aMapLocation
                        // Until the location helper started above has reported, no login request
                        // is sent and the user is asked to try again.
                        if (location != null) {
                            // The address argument is city and district joined with no separator,
                            // for example "A" plus "B" gives "AB".
                            TripApi().loginWithLocation(
                                this@CheckVerificationActivity, phone, code,
                                location.latitude, location.longitude, location.province,
                                location.city + location.district, cityCode, loginCallback
                            )
                        } else Toast.makeText(this@CheckVerificationActivity, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show()
                    }
                }
            })
            // A code is sent as soon as the screen opens; the resend label sends again with the
            // same fixed type argument 4.
            sendCodeRequest(phone)
            tv_get_verification_code.setOnClickListener {
                //获取验证码
                sendCodeRequest(phone)
            }
            checkcodea_login_btn.setOnClickListener {
                // Mirrors the auto-submit path for a manual tap, reading the current content
                // instead of the listener's code.
                if (veriFyeditText.content.length == 6) {
                    var cityCode = ""
                    if (App.adcode != null) cityCode = App.adcode!!
                    else if (App.aMapLocation != null) cityCode = App.aMapLocation!!.adCode
                    val location = App.aMapLocation
                    if (location != null) {
                        TripApi().loginWithLocation(
                            this@CheckVerificationActivity, phone, veriFyeditText.content,
                            location.latitude, location.longitude, location.province,
                            location.city + location.district, cityCode, loginCallback
                        )
                    } else Toast.makeText(this@CheckVerificationActivity, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@CheckVerificationActivity, "请输入6位数字验证码", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    // A new callback per request, so the field always points at the latest one.
    private fun sendCodeRequest(phone: String) {
        codeCallback = CodeCallback(this, true)
        TripApi().sendSmsCode(this, phone, 4, codeCallback)
    }

    private fun initCountdown() {
        // 60 000 ms in 1000 ms ticks; the label shows whole seconds left, for example 42 500 ms
        // shows "42s重新获取".
        countTime = object : CountDownTimer((60 * 1000).toLong(), 1000) {
            //设置倒计时的总时间为六十秒，每一秒的间隔是1000ms来调用onTick的方法
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                tv_get_verification_code.text = (millisUntilFinished / 1000).toString() + "s重新获取"
                // The label stays unclickable for the whole countdown, so no new request can be
                // sent until onFinish.
                tv_get_verification_code.isClickable = false
            }

            //倒计时完成时的方法
            override fun onFinish() {
                tv_get_verification_code.text = "重新获取"
                tv_get_verification_code.isClickable = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countTime.cancel()
        // cancel does not call onFinish, so it is called by hand to restore the label text and
        // clickability.
        countTime.onFinish()
        // Clearing the context keeps a late response from using this destroyed activity.
        if (loginCallback != null) loginCallback!!.setContext(null)
        if (codeCallback != null) codeCallback!!.setContext(null)
    }

    private inner class LoginCallback(context: Context?, isShowDialog: Boolean) :
        JsonCallback<HttpResult<UserInfo>>(context, isShowDialog) {

        override fun onSuccess(response: Response<HttpResult<UserInfo>>?) {
            super.onSuccess(response)
            // A failure is either a missing body or a nonzero code; both show retmsg.
            if (response?.body() == null || response.body() != null && response.body()!!.code != 0) {
                Toast.makeText(
                    this@CheckVerificationActivity,
                    "${response?.body()?.retmsg}",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(this@CheckVerificationActivity, "登录成功", Toast.LENGTH_SHORT).show()
                Logger.log("${response.body()?.data}")
                if (response.body()?.data != null) App.saveUserInfo(response.body()?.data!!)
                dialogShowing = false
                currentDialog?.dismiss()
                setResult(Activity.RESULT_OK)
                // finish only schedules the close, so the activity can still start the next screen
                // below.
                finish()
                val userInfo = App.userInfo
                // An uncertified user goes to real-name auth and returns early, so the deposit
                // check is skipped; with no saved user, only the deposit check runs.
                if (userInfo != null && !userInfo.certify){
                    ActivityLauncher.start(this@CheckVerificationActivity,RealNameAuthActivity::class.java)
                    return
                }
                if (!isRideAllowed){
                    ActivityLauncher.start(this@CheckVerificationActivity,DepositRechargeActivity::class.java)
                }
            }
        }
    }

    private inner class CodeCallback(context: Context?, isShowDialog: Boolean) :
        JsonCallback<HttpResult<Any>>(context, isShowDialog) {

        override fun onSuccess(response: Response<HttpResult<Any>>?) {
            super.onSuccess(response)
            // Same failure rule as login, but a toast appears only when a body exists.
            if (response?.body() == null || response.body() != null && response.body()!!.code != 0) {
                response?.body()?.let {
                    Toast.makeText(this@CheckVerificationActivity, it.retmsg, Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this@CheckVerificationActivity, "获取验证码成功", Toast.LENGTH_SHORT)
                    .show()
                // The countdown starts only after the server confirms a sent code, not when the
                // request is made.
                countTime.start() //开启计时
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_verification
    }
}
