/*
 * Shows a fixed layout with one button that forwards taps to listener.onConfirm and leaves closing
 * the dialog to the listener.
 */
package com.cylazo.trip.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.cylazo.trip.R

class NoBalanceDialog(context: Context) : Dialog(context) {
    var listener:NoBalanceListener?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_nobalancedialog_bg)
        // With no listener set, a tap does nothing and the dialog stays open.
        findViewById<Button>(R.id.view_nobalancedialog_message_tv).setOnClickListener {
            if (listener != null){
                listener!!.onConfirm()
            }
        }
    }

    interface NoBalanceListener{
        fun onConfirm()
        fun onCancel()
    }
}
