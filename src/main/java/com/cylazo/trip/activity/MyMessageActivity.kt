/*
 * Opens a screen on the activity_trip layout that only sets its toolbar title and loads no data.
 */
package com.cylazo.trip.activity

import androidx.appcompat.widget.Toolbar
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity

class MyMessageActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_trip

    }
    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initTitleBar(toolbar, true, "我的消息")
    }
}
