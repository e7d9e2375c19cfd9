/*
 * Counts down whole seconds on the chronometer's once-per-second tick, shows the remaining time as
 * minutes and seconds, and notifies a listener when it runs out. The start time is set by
 * setTotalSeconds or setMinutesAndSeconds, or passed to startWithSeconds, which also starts
 * ticking. Pause and resume only stop and start the ticks and keep the remaining count.
 */
package com.cylazo.trip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;

public class CountDownView extends Chronometer {

	private long remainingSeconds;

	private long initialSeconds;

	private OnTimeCompleteListener onTimeCompleteListener;

	public interface OnTimeCompleteListener {
		void onTimeComplete();
	}

	private SimpleDateFormat timeFormat;

	Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			// Zero is noticed one tick after it is shown: starting at 2 shows 00:01, then 00:00,
			// and the third tick stops and notifies. Negative counts are set to zero without
			// notifying.
			if (remainingSeconds <= 0) {
				if (remainingSeconds == 0) {
					stop();
					if (onTimeCompleteListener != null) {
						onTimeCompleteListener.onTimeComplete();
					}
				}
				remainingSeconds = 0;
				updateText();
				return;
			}

			remainingSeconds--;
			updateText();
		}
	};

	public CountDownView(Context context) {
		this(context, null);
	}

	public CountDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		timeFormat = new SimpleDateFormat("mm:ss");
		setOnChronometerTickListener(tickListener);
	}

	// -1 restarts from the last value set
	public void startWithSeconds(long value) {
		if (value == -1) {
			remainingSeconds = initialSeconds;
		} else {
			remainingSeconds = value;
			initialSeconds = value;
		}
		start();
	}

	public void restart() {
		startWithSeconds(-1);
	}

	public void resume() {
		start();
	}

	public void pause() {
		stop();
	}

	public void setTimeFormat(String timeFormat) {
		this.timeFormat = new SimpleDateFormat(timeFormat);
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		onTimeCompleteListener = listener;
	}

	public void setTotalSeconds(long totalSeconds) {
		// The argument is divided by 1000, so 90000 gives 90 seconds; setMinutesAndSeconds
		// multiplies its total by 1000 to match.
		remainingSeconds = totalSeconds / 1000;
		initialSeconds = remainingSeconds;
		updateText();
	}

	public void setMinutesAndSeconds(long minutes, long seconds) {
		setTotalSeconds((minutes * 60 + seconds) * 1000);
	}

	private void updateText() {
		setText(formatTime(remainingSeconds));
	}

	public String formatTime(long seconds) {
		// Minutes wrap at 60, so 3725 seconds shows 02:05.
		String min = (seconds / 60) % 60>9?(seconds / 60) % 60+"": "0" + (seconds / 60) % 60;
		String sec = seconds % 60 > 9? seconds % 60+"": "0" + seconds % 60;
		return min+":"+sec;
	}

}
