/*
 * A companion list records every loading dialog between onStart and onStop, which lets closeAll
 * reach dialogs for a given activity from anywhere. Builder sets only the content and cancel
 * behaviour and leaves showing to the caller.
 */
package com.sylelin.library.commonwidget

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.sylelin.library.R

/**
 * A small spinner with a message, built with LoadingDialog.Builder().setMessage(..).create(context).
 */
class LoadingDialog(context: Context) : Dialog(context) {

    fun close() {
        if (isShowing) dismiss()
    }

    override fun onStart() {
        super.onStart()
        showing.add(this)
    }

    override fun onStop() {
        super.onStop()
        showing.remove(this)
    }

    companion object {
        private val showing = mutableListOf<LoadingDialog>()

        /** Closes the loading dialogs shown over this activity. */
        fun closeAll(activity: android.app.Activity) {
            // filter copies the matches first, so dialogs that remove themselves in onStop cannot
            // disturb the loop. A dialog counts only if its ownerActivity is this activity.
            showing.filter { it.ownerActivity == activity }.forEach { it.close() }
        }
    }

    class Builder {
        private var message = ""
        /**
         * Not cancelable by default: back presses and outside taps leave the dialog open.
         */
        private var cancelable = false

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun create(context: Context): LoadingDialog {
            val dialog = LoadingDialog(context)
            dialog.setContentView(R.layout.dialog_loading)
            dialog.findViewById<TextView>(R.id.tv_loading_message).text = message
            dialog.setCancelable(cancelable)
            dialog.setCanceledOnTouchOutside(cancelable)
            return dialog
        }
    }
}
