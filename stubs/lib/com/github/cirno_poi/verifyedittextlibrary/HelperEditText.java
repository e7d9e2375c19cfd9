/*
 * Stand-in for VerifyEditText's HelperEditText (com.github.cirno_poi.verifyedittextlibrary), which
 * no registry serves: the one-character cell the app's MyEditTextView extends; an EditText with
 * the three view constructors.
 */
package com.github.cirno_poi.verifyedittextlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HelperEditText extends EditText {
    public HelperEditText(Context context) {
        super(context);
    }

    public HelperEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HelperEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
