/*
 * Shows the signed-in user's phone number masked, with a button that opens the replacement screen.
 * The label is filled in onResume, so returning after a change shows the current App.userInfo
 * account.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.maskPhoneNumber
import launcher.ActivityLauncher
import kotlinx.android.synthetic.main.activity_current_phone.*

class CurrentPhoneActivity : BaseActivity() {

    @SuppressLint("SetTextI18n")
    override fun initView() {
        initTitleBar(findViewById(R.id.toolbar),true,"手机号")
        btn_update_phone.setOnClickListener {
            ActivityLauncher.start(this@CurrentPhoneActivity,ReplacementPhoneActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // With no signed-in user, the label keeps whatever text the layout gives it.
        App.userInfo?.let {
            tv_current_phone.text = "当前手机号码：" + maskPhoneNumber(it.account)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_current_phone
    }
}
