/*
 * A Handler on the creating thread's Looper; each message is only passed to the base Handler.
 */
package com.cylazo.trip.activity

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message

@SuppressLint("HandlerLeak")
class ServiceHandler : Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
    }

}
