/*
 * A pay-method picker that inflates two rows, Alipay and WeChat, and toggles their checked states
 * on tap. The choice is stored in companion payType, so it is shared across every instance of the
 * view.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cylazo.trip.R

class SelectPayType : LinearLayout {
    @SuppressLint("InflateParams")
    constructor(context : Context, attributes : AttributeSet) : super(context, attributes) {
        // Each construction resets the shared choice to 2, even if another instance had set 1.
        payType = 2
        val v = LayoutInflater.from(context).inflate(R.layout.view_select_pay_type, this)
        val aliCheck = v.findViewById<CheckedTextView>(R.id.check_tv_ali_pay)
        val wxCheck = v.findViewById<CheckedTextView>(R.id.check_tv_wx_pay)

        v.findViewById<RelativeLayout>(R.id.rl_ali_pay).setOnClickListener {
            payType = 2
            aliCheck.setChecked(true)
            wxCheck.setChecked(false)
        }

        v.findViewById<LinearLayout>(R.id.ll_wx_pay).setOnClickListener {
            payType = 1
            aliCheck.setChecked(false)
            wxCheck.setChecked(true)
        }
    }

    companion object{
        // 当前选中的支付方式：1-微信，2-支付宝
        var payType = 2
    }
    /**
     * Returns the shared companion value, so every instance reports the most recent tap made on
     * any instance.
     */
    fun getPoint(): Int{
        return payType
    }

}
