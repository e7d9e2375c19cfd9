/*
 * Stand-in for ShadowLayout (com.lihang), which no registry serves: the app uses it in layouts as a
 * container of its pay button and calls only View members on it, so it is a plain FrameLayout
 * (the shadow is a rendering and is not drawn).
 */
package com.lihang;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowLayout extends FrameLayout {
    public ShadowLayout(Context context) {
        super(context);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
