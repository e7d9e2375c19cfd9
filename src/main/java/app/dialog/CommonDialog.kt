/*
 * Shows a two-button dialog whose title, message and button labels come from the constructor. The
 * init block copies those arguments into mutable fields, and onCreate, which runs when the dialog
 * is first shown, reads the fields into the layout, so edits made before showing take effect.
 * Button clicks go to the optional listener.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cylazo.trip.R

class CommonDialog(context: Context, var title: String, content: String, leftContent: String, rightContent: String) : Dialog(context) {
    var leftText = ""
    var rightText = ""
    var content = ""
    var listener: DialogListener? = null

    interface DialogListener {
        fun onConfirm()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_commondialog_bg)
        if (window != null) {
            // Clears the default window background so only the layout's own drawn background is
            // visible.
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val titleTv: TextView = findViewById(R.id.view_commondialogt_title_tv)
        titleTv.text = title
        val contentTv: TextView = findViewById(R.id.view_commondialog_content_tv)
        contentTv.text = content
        // A button is made visible only for non-empty text; with an empty label it keeps the
        // visibility set in the layout.
        if (leftText != "") {
            val btnLeft: Button = findViewById(R.id.view_commondialog_cancle_btn)
            btnLeft.visibility = View.VISIBLE
            btnLeft.text = leftText
        }
        if (rightText != "") {
            val btnRight: Button = findViewById(R.id.view_commondialog_confirm_btn)
            btnRight.visibility = View.VISIBLE
            btnRight.text = rightText
        }
        // Confirm only notifies the listener and leaves the dialog open.
        findViewById<Button>(R.id.view_commondialog_confirm_btn).setOnClickListener {
            if (listener != null) {
                listener!!.onConfirm()
            }
        }
        findViewById<Button>(R.id.view_commondialog_cancle_btn).setOnClickListener {
            if (listener != null) {
                listener!!.onCancel()
            }
            // Cancel dismisses the dialog even when no listener is set.
            dismiss()
        }
    }

    init {
        this.content = content
        leftText = leftContent
        rightText = rightContent
    }
}
