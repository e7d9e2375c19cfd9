/*
 * Tells the user that the deposit held in App.appParam will be refunded, in a dialog with a
 * transparent window background that cannot be cancelled. Both buttons notify listener if it is
 * set, then always dismiss.
 */
package com.cylazo.trip.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.cylazo.trip.App
import com.cylazo.trip.R

class ReturnDepositDialog(context: Context) : Dialog(context) {
    var listener:ReturnDepositListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_returndepositdialog_bg)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps are ignored, so the dialog closes only through its two
        // buttons or through outside code.
        setCancelable(false)
        // If appParam or its deposit is null, the string template inserts the text null.
        findViewById<TextView>(R.id.view_returndepositdialog_content).text = "${App.appParam?.deposit}元押金将在24小时内原路退回至您的支付账户"

        findViewById<Button>(R.id.view_returndepositdialog_finish_btn).setOnClickListener {
            if (listener != null){
                listener!!.onFinish()
            }
            dismiss()
        }

        findViewById<TextView>(R.id.view_returndepositdialog_checkprogress_tv).setOnClickListener {
            if (listener != null){
                listener!!.onCheckProgress()
            }
            dismiss()
        }
    }

    interface ReturnDepositListener{
        fun onFinish()
        fun onCheckProgress()
    }
}
