/*
 * Shows a title and message given at construction, with confirm and cancel buttons that only
 * forward taps to listener.
 */
package com.cylazo.trip.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.cylazo.trip.R

class MessageDialog(context: Context,messageString:String,title:String) : Dialog(
    context
) {
    var listener:MessageDialogListener?=null
    private var title: String? = null
    private var message:String? = null
    /**
     * The strings are stored here and only copied into the TextViews when onCreate runs.
     */
    init {
        this.message = messageString
        this.title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_myalertdialog_bg)
        findViewById<TextView>(R.id.view_myalertdialog_message_tv).text = message
        findViewById<TextView>(R.id.view_myalertdialog_title_tv).text = title
        // Neither button dismisses the dialog; the listener must close it, and with no listener
        // set a tap does nothing.
        findViewById<TextView>(R.id.view_myalertdialog_confirm_tv).setOnClickListener {
            if (listener != null){
                listener!!.onConfirm()
            }
        }

        findViewById<TextView>(R.id.view_myalertdialog_cancle_tv).setOnClickListener {
            if (listener != null){
                listener!!.onCancel()
            }
        }
    }

    interface MessageDialogListener {
        fun onConfirm()
        fun onCancel()
    }
}
