/*
 * Six equal-width digit cells in a horizontal row, kept in one list. Each cell gets a
 * one-character filter, a watcher that moves focus forward and checks for completion, a delete
 * handler that steps back, and a paste listener. Every path ends in setText on the cells, so the
 * watcher drives focus and completion in all cases.
 */
package com.cylazo.trip.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of six one-digit MyEditTextView cells for a code. Typing moves on to the next cell, delete
 * in an empty cell goes back, and pasting a six-digit code fills every cell. Once all cells are
 * filled the listener gets the whole code; getContent() reads what is typed so far.
 */
public class VerifyEditText extends LinearLayout {
	private static final int CELL_COUNT = 6;

	private final List<MyEditTextView> cells = new ArrayList<>();
	private InputCompleteListener inputCompleteListener;

	public interface InputCompleteListener {
		void onInputComplete(VerifyEditText text, String code);
	}

	public VerifyEditText(Context context) {
		super(context);
		init();
	}

	public VerifyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VerifyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setInputCompleteListener(InputCompleteListener listener) {
		this.inputCompleteListener = listener;
	}

	/**
	 * Joins the cells in order and skips empty ones: with cells 0, 1 and 3 filled, it returns
	 * three characters and the gap is lost.
	 */
	public String getContent() {
		StringBuilder content = new StringBuilder();
		for (MyEditTextView cell : cells) {
			content.append(cell.getText());
		}
		return content.toString();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		for (int i = 0; i < CELL_COUNT; i++) {
			final int index = i;
			final MyEditTextView cell = new MyEditTextView(getContext());
			cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			cell.setGravity(Gravity.CENTER);
			cell.setInputType(InputType.TYPE_CLASS_NUMBER);
			// At most one character per cell, so the joined content reaches six characters only
			// when every cell is filled.
			cell.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			cell.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (s.length() == 1 && index < CELL_COUNT - 1) {
						cells.get(index + 1).requestFocus();
					}
					String content = getContent();
					// Fires whenever a non-empty change leaves all six cells filled, whichever
					// cell was filled last; emptying a cell never fires.
					if (s.length() == 1 && content.length() == CELL_COUNT && inputCompleteListener != null) {
						inputCompleteListener.onInputComplete(VerifyEditText.this, content);
					}
				}
			});
			cell.setOnKeyListener((v, keyCode, event) -> {
				// Only delete in an empty cell is handled here: it clears the previous cell,
				// focuses it, and returns true to consume the key. In a non-empty cell the edit
				// deletes its own digit.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
						&& cell.getText().length() == 0 && index > 0) {
					MyEditTextView previous = cells.get(index - 1);
					previous.setText("");
					previous.requestFocus();
					return true;
				}
				return false;
			});
			cell.setTextViewPateListener((isCode, content) -> {
				// Clearing first runs each watcher with empty text, which does nothing. Filling
				// cells 0 to 5 then moves focus forward each time and fires the listener once, on
				// cell 5.
				if (isCode) {
					for (MyEditTextView each : cells) {
						each.setText("");
					}
					for (int j = 0; j < CELL_COUNT; j++) {
						cells.get(j).setText(String.valueOf(content.charAt(j)));
					}
				}
			});
			cells.add(cell);
			addView(cell);
		}
	}
}
