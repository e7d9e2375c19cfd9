/*
 * Shows the user's info page. The real-name row leads to RealNameAuthActivity and the phone row
 * leads to CurrentPhoneActivity. On each resume, the masked phone number and the certification
 * label are filled from App.userInfo.
 */
package com.cylazo.trip.activity

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cylazo.trip.App
import com.cylazo.trip.R
import com.cylazo.trip.activity.realname.RealNameAuthActivity
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.maskPhoneNumber
import launcher.ActivityLauncher

class UserInfoActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_userinfo
    }

    override fun initView() {
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolBar, true, "个人信息")
        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClickListener {
            ActivityLauncher.start(this@UserInfoActivity, RealNameAuthActivity::class.java, arrayOf())
        }
        // A tap opens real-name authentication only while tv_auth_state reads 未认证. onResume sets
        // that text when the user's certify flag is false, so certified users stay on this page.
        findViewById<RelativeLayout>(R.id.rl_real_name).setOnClickListener {
            if (findViewById<TextView>(R.id.tv_auth_state).text == "未认证") {
                ActivityLauncher.start(this@UserInfoActivity, RealNameAuthActivity::class.java, arrayOf())
            }
        }

        findViewById<RelativeLayout>(R.id.rl_phone).setOnClickListener {
            ActivityLauncher.start(this@UserInfoActivity, CurrentPhoneActivity::class.java, arrayOf())
        }

    }

    /**
     * Reread on each resume so the labels follow App.userInfo; with no user they keep their
     * layout text.
     */
    override fun onResume() {
        super.onResume()
        App.userInfo?.let {
            findViewById<TextView>(R.id.tv_phone).text = maskPhoneNumber(it.account)

            findViewById<TextView>(R.id.tv_auth_state).text = if (!it.certify) "未认证" else "已认证"
        }

    }

}
