/*
 * Shows the about screen: a title bar with back navigation, a fixed brand label, and the app's
 * version name read at runtime.
 */
package com.cylazo.trip.activity

import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import com.cylazo.trip.utils.getAppVersionName
import kotlinx.android.synthetic.main.activity_about.*

//关于我们
class AboutActivity : BaseActivity() {
    override fun initView() {
        initTitleBar(toolbar, true, "关于我们")
        tv_wb.text = "@示例品牌"
        tv_version.text = getAppVersionName(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }
}
