/*
 * Catches the paste action of the text field and reports the clipboard contents to a listener,
 * then lets the normal paste run. Each clipboard item is turned into plain text, and the listener
 * is told whether that text is exactly six digits, so callers can react to a pasted code.
 */
package com.cylazo.trip.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;

import com.github.cirno_poi.verifyedittextlibrary.HelperEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEditTextView extends HelperEditText {
	private static final String TAG = "MyEditTextView";
	private OnPasteListener pasteListener;

	public void setTextViewPateListener(OnPasteListener pasteListener) {
		this.pasteListener = pasteListener;
	}

	public MyEditTextView(Context context) {
		super(context);
	}

	public MyEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	public boolean onTextContextMenuItem(int id) {

		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData = clipboard.getPrimaryClip();
			if (clipData != null) {
				int count = clipData.getItemCount();
				for (int i = 0; i < count; ++i) {
					ClipData.Item item = clipData.getItemAt(i);
					// Styled text is turned into a plain String, so the digit check and the
					// listener see text without spans. The listener is called once for each
					// clipboard item.
					CharSequence str = item.coerceToText(getContext());
					if (str instanceof Spanned) {
						str = str.toString();
					}
					Log.d(TAG, "onTextContextMenuItem:paste= " + str+" isNumber="+isSixDigits(str.toString()));
					if (pasteListener != null) {
						pasteListener.onPaste(isSixDigits(str.toString()), str);
					}
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}

	private boolean isSixDigits(String value) {
		if (value == null) {
			return false;
		} else {
			// matches() needs the whole value to be six digits: 123456 passes, while 1234567 or "
			// 123456" fail.
			Pattern pattern = Pattern.compile("\\d\\d\\d\\d\\d\\d");
			Matcher m = pattern.matcher(value);
			return m.matches();
		}
	}

	public interface OnPasteListener {
		public void onPaste(boolean isCode, CharSequence content);
	}

}
