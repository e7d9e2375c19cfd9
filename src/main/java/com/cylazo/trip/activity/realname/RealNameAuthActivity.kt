/*
 * Runs the real-name verification screen. On start it asks the server whether a manual review flag
 * is set; if so, this screen closes and the progress screen opens. Otherwise the user types a name
 * and ID number, which are checked locally and then sent to verifyIdentity. On success the cached
 * user is marked certified, the deposit recharge screen opens when riding is not yet allowed, and
 * RESULT_OK goes back to the caller. RealnameFlagHolder is a shared flag: initView clears it, and
 * onResume closes the screen when it is found set.
 */
package com.cylazo.trip.activity.realname

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import app.request2.TripApi
import com.lzy.okgo.model.Response
import com.sylelin.library.base.HttpResult
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.isRideAllowed
import com.cylazo.trip.activity.deposit.DepositRechargeActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.JsonCallback
import com.cylazo.trip.utils.isIdCard
import launcher.ActivityLauncher

/**
 * Description:实名认证
 */
class RealNameAuthActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_realname_auth

    override fun initView() {
        // The flag is cleared before the first onResume, which runs after initView, so a value
        // left over from earlier cannot close the screen at once.
        RealnameFlagHolder.setRealNameUseFlag(false)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, true, "实名认证")
        checkAuthStatus()//检查认证状态

        //加颜色
        val manualReviewStr = SpannableString("请点击 申请人工审核")
        // Indices 4 to 10 skip "请点击" and the space (0 to 3) and colour the six characters
        // "申请人工审核", which run to the end of the 10-character string.
        manualReviewStr.setSpan(
            ForegroundColorSpan(Color.argb(255, 1, 169, 255)),
            4,
            10,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<TextView>(R.id.realnamea_manualreview_tv).text = manualReviewStr
        // The listener is on the whole TextView, so tapping the uncoloured part also opens manual
        // review.
        findViewById<TextView>(R.id.realnamea_manualreview_tv).setOnClickListener {
            ActivityLauncher.start(this, RealnameManualReviewActivity::class.java, emptyArray())
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            if (findViewById<EditText>(R.id.edit_name).text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (findViewById<EditText>(R.id.edit_id_cardNum).text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            //校验身份证号码
            if (!findViewById<EditText>(R.id.edit_id_cardNum).text.toString().isIdCard()) return@setOnClickListener
            TripApi().verifyIdentity(
                this, findViewById<EditText>(R.id.edit_name).text.toString(),
                findViewById<EditText>(R.id.edit_id_cardNum).text.toString(), object :
                    JsonCallback<HttpResult<String>>(this, true) {
                    override fun onSuccess(response: Response<HttpResult<String>>?) {
                        super.onSuccess(response)
                        if (response?.body() != null) {
                            val result = response.body()
                            // Only code 0 counts as success; any other code leaves the form open.
                            if (result?.code == 0) {//成功
                                Toast.makeText(this@RealNameAuthActivity,"实名认证成功",Toast.LENGTH_SHORT).show()
                                val userInfo = App.userInfo
                                // If no user is cached, nothing is marked certified, and the null
                                // is written back as it was.
                                userInfo?.certify = true
                                App.userInfo = userInfo

                                // When riding is not yet allowed, the recharge screen is opened
                                // before this one finishes.
                                if (!isRideAllowed){
                                    ActivityLauncher.start(this@RealNameAuthActivity, DepositRechargeActivity::class.java, emptyArray())
                                }
                                val intent = Intent()
                                setResult(RESULT_OK, intent)
                                finish()
                            }
                        }
                    }
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        //回退
        if (RealnameFlagHolder.flag) {
            RealnameFlagHolder.setRealNameUseFlag(false)
            finish()
        }

    }

    //检查实名认证
    private fun checkAuthStatus() {
        TripApi().getManualCheckTag(this, object : JsonCallback<HttpResult<Boolean>>(this) {
            override fun onSuccess(response: Response<HttpResult<Boolean>>?) {
                super.onSuccess(response)
                // Only data equal to true redirects. False, null, a non-zero code or a failed
                // request all leave the form in place.
                if (response?.body() != null && response.body()?.code == 0 && response.body()?.data != null && response.body()?.data == true) {
                    finish()
                    ActivityLauncher.start(this@RealNameAuthActivity, RealnameProgressActivity::class.java, emptyArray())
                }
            }
        })

    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
