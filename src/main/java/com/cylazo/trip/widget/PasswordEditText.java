/*
 * Draws a six-cell code input made of a border, vertical dividers between cells and one filled dot
 * per entered character, instead of the typed text. The constructor creates the paint, reads sizes
 * and colors from XML attributes, then allows only number input and hides the cursor. Each draw
 * works out the cell width again from the current view width, and the dot and divider positions
 * are derived from it.
 */
package com.cylazo.trip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.cylazo.trip.R;




public class PasswordEditText extends EditText {
    private Paint paint;
    private int passwordLength = 6;
    private int borderColor = Color.parseColor("#d1d2d6");
    private int borderWidth = 1;
    private int cornerRadius = 0;
    private int dividerColor = borderColor;
    private int dividerWidth = 1;
    private int dotColor = dividerColor;
    private int dotRadius = 4;
    private int cellWidth;
    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
        loadAttributes(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Default sizes are given in dp and converted to pixels. The corner radius defaults to 0,
        // which draws a square border. The dot color falls back to the divider color read just
        // before it, so dots follow the divider color unless they are set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        dividerWidth = (int) typedArray.getDimension(R.styleable.PasswordEditText_pwd_dividerWidth, dpToPx(dividerWidth));
        dotRadius = (int) typedArray.getDimension(R.styleable.PasswordEditText_pwd_dotRadius, dpToPx(dotRadius));
        borderWidth = (int) typedArray.getDimension(R.styleable.PasswordEditText_pwd_borderWidth, dpToPx(borderWidth));
        cornerRadius = (int) typedArray.getDimension(R.styleable.PasswordEditText_pwd_borderRadius, 0f);
        borderColor = typedArray.getColor(R.styleable.PasswordEditText_pwd_borderColor, borderColor);
        dividerColor = typedArray.getColor(R.styleable.PasswordEditText_pwd_dividerColor, dividerColor);
        dotColor = typedArray.getColor(R.styleable.PasswordEditText_pwd_dotColor, dividerColor);
        typedArray.recycle();

    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    private int dpToPx(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * The parent's drawing is not called, so the entered text itself is never rendered.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Divider widths are taken out before the width is split: a width of 600 with dividerWidth
        // 3 gives (600-15)/6 = 97 by integer division.
        cellWidth = (getWidth() - (passwordLength - 1) * dividerWidth) / passwordLength;
        drawBorder(canvas);
        drawDividers(canvas);
        drawDots(canvas);
    }

    private void drawBorder(Canvas canvas) {
        paint.setColor(borderColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        RectF rectF = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        if (cornerRadius == 0) {
            canvas.drawRect(rectF, paint);
        } else {
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }
    }

    private void drawDots(Canvas canvas) {
        int length = getText().length();
        paint.setColor(dotColor);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length; i++) {
            // Each dot is centred in its cell: with cellWidth 97, dividerWidth 3 and borderWidth
            // 2, the first dot sits at x=50 and the second at x=150.
            canvas.drawCircle(
                    i * dividerWidth + cellWidth * i + cellWidth / 2 + borderWidth,
                    getHeight() / 2, dotRadius, paint);
        }
    }

    private void drawDividers(Canvas canvas) {
        paint.setStrokeWidth(dividerWidth);
        paint.setColor(dividerColor);
        int i = 0;
        while (i < passwordLength - 1) {
            ++i;
            // The divider after cell i sits at i cell widths plus i divider widths plus the
            // border; with the same numbers, the first is at x=102.
            float x = cellWidth * i + i * dividerWidth + borderWidth;
            canvas.drawLine(x, borderWidth, x, getHeight() - borderWidth, paint);
        }
    }

}
