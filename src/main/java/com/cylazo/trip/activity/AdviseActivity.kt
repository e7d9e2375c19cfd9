/*
 * Feedback screen that has only its layout and a titled toolbar with back navigation; the toolbar
 * is set up in onCreate once super.onCreate has returned.
 */
package com.cylazo.trip.activity

import android.os.Bundle
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity
import kotlinx.android.synthetic.main.activity_advise.*

/**
 * @desc 意见反馈
 */

class AdviseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initTitleBar(toolbar, true, "意见反馈")
    }

    override fun initView() {
        super.initView()
    }

    override fun getLayoutId(): Int = R.layout.activity_advise
}
