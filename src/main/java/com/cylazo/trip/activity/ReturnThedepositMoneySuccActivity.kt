/*
 * Shows a confirmation screen from the return_deposit_money_succ layout, whose title-bar text 完成
 * closes the activity.
 */
package com.cylazo.trip.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.cylazo.trip.R
import com.cylazo.trip.base.BaseActivity

class ReturnThedepositMoneySuccActivity : BaseActivity() {
    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initTitleBar(toolbar, false, rightText = "完成")
        // Tapping tv_right only calls finish(), so the screen closes without setting any result
        // for the caller.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_return_deposit_money_succ
    }


}
