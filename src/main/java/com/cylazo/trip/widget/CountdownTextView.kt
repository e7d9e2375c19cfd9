/*
 * A TextView that runs a 60-second CountDownTimer ticking each second, writes the remaining whole
 * seconds into its text, and puts back the saved label when the timer finishes.
 */
package com.cylazo.trip.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.widget.TextView

/**
 * The "get code" label of ReplacementPhoneActivity (view_count_down): startCountdown() makes it
 * unclickable and counts 60 s down in its text, then gives back its text and clickability.
 */
class CountdownTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {
    private var timer: CountDownTimer? = null
    private var idleText: CharSequence = ""

    fun startCountdown() {
        // The label is saved only when no count is running, so restarting mid-count keeps the
        // original label rather than, say, "42s重新获取".
        if (timer == null) idleText = text
        timer?.cancel()
        isClickable = false
        timer = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds by integer division: 42,700 ms left shows 42.
                text = "${millisUntilFinished / 1000}s重新获取"
            }

            override fun onFinish() {
                timer = null
                text = idleText
                isClickable = true
            }
        }.start()
    }

    override fun onDetachedFromWindow() {
        // Stops ticks from writing into a view that has left the window.
        timer?.cancel()
        timer = null
        super.onDetachedFromWindow()
    }
}
