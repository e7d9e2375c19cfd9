/*
 * A Handler on the creating thread's Looper whose messages reach only the base implementation.
 */
package com.cylazo.trip.activity

import android.os.Handler
import android.os.Message

class PlaybackHandler() : Handler() {
    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
    }

}
