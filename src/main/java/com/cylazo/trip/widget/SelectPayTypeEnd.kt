/*
 * Lets the user pick one of three payment rows, alipay, wxpay or balance, where tapping a row
 * checks its own CheckedTextView and unchecks the other two. The chosen code is stored in the
 * companion's payType, so it is shared by all instances and can be read statically or through
 * point.
 */
package com.cylazo.trip.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckedTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.cylazo.trip.R

/**
 * 支付时，选择支付主页面
 */
class SelectPayTypeEnd
@SuppressLint("InflateParams")
constructor(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        // Creating any instance resets the shared code to 2, the alipay code, even if another
        // instance chose otherwise. The check marks start in whatever state the layout gives them.
        payType = 2
        LayoutInflater.from(context).inflate(R.layout.view_select_pay_type_end, this)
        val alipayCheckTv: CheckedTextView =
            findViewById(R.id.selectpaytype_end_alipay_checktv)
        val wxpayCheckTv: CheckedTextView =
            findViewById(R.id.selectpaytype_end_wxpay_checktv)
        val balancepayCheckTv: CheckedTextView =
            findViewById(R.id.selectpaytype_end_balancepay_checktv)

        val alipayLy: RelativeLayout = findViewById(R.id.selectpaytype_end_alipay_rl)

        alipayLy.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                // The codes are 2 for alipay, 1 for wxpay and 3 for balance, so tapping the wxpay
                // row and then reading point gives 1.
                payType = 2
                alipayCheckTv.isChecked = true
                wxpayCheckTv.isChecked = false
                balancepayCheckTv.isChecked = false
            }
        })
        // The wxpay and balance rows are LinearLayouts while the alipay row is a RelativeLayout,
        // and these declared types must match the layout.
        val wxpayLy: LinearLayout = findViewById(R.id.selectpaytype_end_wxpay_rl)
        wxpayLy.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                payType = 1
                alipayCheckTv.isChecked = false
                wxpayCheckTv.isChecked = true
                balancepayCheckTv.isChecked = false
            }
        })

        val blancepayLy: LinearLayout = findViewById(R.id.selectpaytype_end_balancepay_rl)
        blancepayLy.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View) {
                payType = 3
                alipayCheckTv.isChecked = false
                wxpayCheckTv.isChecked = false
                balancepayCheckTv.isChecked = true
            }
        })
    }

    // point reads the companion value, so every instance returns the last choice made in any
    // instance.
    val point: Int
        get() = payType

    companion object {
        @JvmStatic
        var payType: Int = 2
    }
}
