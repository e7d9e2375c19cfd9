/*
 * Sets its fixed layout in onCreate, after which the confirm button can be looked up. Showing the
 * dialog is left to the caller.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import com.cylazo.trip.R

/**
 * Tells which bank card and branch details the manual deposit refund form needs; the button
 * closes it.
 */
class CardRemindDialog(context: Context) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_cardreminddialog_bg)
        findViewById<Button>(R.id.view_cardreminddialog_confirm_btn).setOnClickListener {
            dismiss()
        }
    }
}
