/*
 * Static screen: its only setup is the title bar over the activity_join layout, with no listeners
 * or data.
 */
package com.cylazo.trip.activity

import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity

class JoinActivity : BaseActivity() {

    override fun initView() {
        initTitleBar(findViewById(R.id.toolbar), true, "合作加盟")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_join
    }
}
