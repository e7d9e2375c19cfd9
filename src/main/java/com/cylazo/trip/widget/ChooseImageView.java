/*
 * When the view is selected, draws a rounded blue outline over the normal image; unselected views
 * draw exactly as the parent image view does. The outline size comes from the view's visible
 * on-screen rectangle, so it follows only the part of the view that is visible.
 */
package com.cylazo.trip.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ChooseImageView extends AppCompatImageView {
	private Paint selectionPaint = new Paint();

	public ChooseImageView(Context context) {
		super(context);
	}

	public ChooseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint({"DrawAllocation", "NewApi"})
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isSelected()) {
			selectionPaint.setAntiAlias(true);
			selectionPaint.setColor(0xFF00A9FF);
			selectionPaint.setStyle(Paint.Style.STROKE);
			selectionPaint.setStrokeWidth(4);
			// A fully visible 100x50 view gives the rectangle (2,2,98,48), inset by half of the
			// 4-pixel stroke.
			Rect canvasClip = new Rect();
			this.getGlobalVisibleRect(canvasClip);
			int w = canvasClip.right - canvasClip.left;
			int h = canvasClip.bottom - canvasClip.top;
			canvas.drawRoundRect(new RectF(2, 2, w - 2, h - 2), 3.0F, 3.0F, selectionPaint);
		}
	}
}
