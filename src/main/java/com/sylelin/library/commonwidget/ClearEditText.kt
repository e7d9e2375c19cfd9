/*
 * EditText that shows a clear icon at its right edge while it has focus and holds text, and
 * empties the field when that icon's area is tapped. initView runs from init. It takes the right
 * compound drawable or a default, hides it, and registers the view as its own focus and text
 * listener. Focus and text changes then toggle the icon through setClearIconVisible. shake
 * attaches a short horizontal shake animation.
 */
package com.sylelin.library.commonwidget

import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.content.Context
import android.widget.EditText
import com.sylelin.library.R

/**
 * JvmOverloads generates the two-argument constructor used by XML inflation, with defStyle
 * defaulting to the editTextStyle attribute.
 */
class ClearEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = android.R.attr.editTextStyle) : EditText(context, attrs, defStyle), TextWatcher, View.OnFocusChangeListener {

    private var clearIcon: Drawable? = null
    private var hasFocus: Boolean = false

    private fun initView() {
        // Index 2 of compoundDrawables is the right-hand drawable. A drawable set there in XML
        // becomes the icon; otherwise the library default is used.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.drawable.delete_selector)
        }
        // Bounds must be set because setCompoundDrawables, unlike the WithIntrinsicBounds variant,
        // draws each drawable with its existing bounds.
        clearIcon!!.setBounds(0, 0, clearIcon!!.intrinsicWidth, clearIcon!!.intrinsicHeight)
        setClearIconVisible(false)
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    //////////////////overrided methods/////////////////////////

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // A release counts as a tap on the icon when x lies between the start of the total
                // right padding, which includes the drawable, and the inner right padding. For
                // example, width 500, totalPaddingRight 60 and paddingRight 10 give 440 < x < 490.
                val touchable = event.x > width - totalPaddingRight && event.x < width - paddingRight
                if (touchable) {
                    // The event still reaches super.onTouchEvent afterwards, so normal EditText
                    // handling of the release is kept.
                    setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        this.hasFocus = hasFocus
        if (hasFocus) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Text changes without focus, such as setText from code, leave the icon as it is.
        if (hasFocus) {
            setClearIconVisible(s.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable) {

    }

    fun shake() {
        val shake = ShakeFactory.createShake(5)
        this.animation = shake
    }

    // 使用的是动画
    companion object ShakeFactory {
        fun createShake(count: Int): Animation {
            val shake = TranslateAnimation(0f, 10f, 0f, 0f)
            // CycleInterpolator swings the 10 px offset back and forth count times within the 1000
            // ms, so createShake(5) makes five cycles.
            shake.interpolator = CycleInterpolator(count.toFloat())
            shake.duration = 1000
            return shake
        }
    }

    protected fun setClearIconVisible(visible: Boolean) {
        val right = if (visible) clearIcon else null
        // Only the right slot changes; the other three compound drawables are passed back
        // unchanged.
        setCompoundDrawables(compoundDrawables[0], compoundDrawables[1], right, compoundDrawables[3])
    }

    /**
     * initView runs in init, after the superclass constructor, so compound drawables set by XML
     * attributes are already in place.
     */
    init {
        initView()
    }
}
