/*
 * Stand-in for UltraViewPager (com.tmall.ultraviewpager), which no registry serves: the members
 * this app calls, as a FrameLayout holding an androidx ViewPager that turns its pages on a timer,
 * with a dot indicator drawn on top.
 */
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class UltraViewPager extends FrameLayout {
    /**
     * Only HORIZONTAL here; UltraViewPager also has VERTICAL.
     */
    public enum ScrollMode {HORIZONTAL}

    /**
     * Only HORIZONTAL here; UltraViewPager's indicator can also run VERTICAL.
     */
    public enum Orientation {HORIZONTAL}

    private final ViewPager viewPager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScrollMode scrollMode = ScrollMode.HORIZONTAL;
    private int autoScrollInterval;
    private Indicator indicator;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            handler.postDelayed(this, autoScrollInterval);
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltraViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.invalidate();
                }
            }
        });
    }

    /** Pages scroll horizontally, the only mode there is. */
    public void setScrollMode(ScrollMode scrollMode) {
        // The mode is only stored and never read, so pages always scroll horizontally;
        // UltraViewPager switches to vertical scrolling when asked.
        this.scrollMode = scrollMode;
    }

    /** Turns to the next page (after the last, the first) every {@code intervalInMillis}. */
    public void setAutoScroll(int intervalInMillis) {
        autoScrollInterval = intervalInMillis;
        handler.removeCallbacks(autoScroll);
        if (intervalInMillis > 0 && isAttachedToWindow()) {
            handler.postDelayed(autoScroll, intervalInMillis);
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (indicator != null) {
            indicator.requestLayout();
            indicator.invalidate();
        }
    }

    public Indicator initIndicator() {
        if (indicator == null) {
            indicator = new Indicator(getContext());
        }
        return indicator;
    }

    public Indicator getIndicator() {
        return indicator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoScrollInterval > 0) {
            handler.removeCallbacks(autoScroll);
            handler.postDelayed(autoScroll, autoScrollInterval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }

    /** One dot per page, the current page's in the focus colour; set up, then build() shows it. */
    public class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Orientation orientation = Orientation.HORIZONTAL;
        private int focusColor;
        private int normalColor;
        private int radius;
        private int marginLeft;
        private int marginTop;
        private int marginRight;
        private int marginBottom;
        private int gravity;

        Indicator(Context context) {
            super(context);
        }

        public Indicator setOrientation(Orientation orientation) {
            // Stored but never read: onDraw always lays the dots out in a row, where
            // UltraViewPager can also stack them vertically.
            this.orientation = orientation;
            return this;
        }

        public Indicator setFocusColor(int focusColor) {
            this.focusColor = focusColor;
            return this;
        }

        public Indicator setNormalColor(int normalColor) {
            this.normalColor = normalColor;
            return this;
        }

        public Indicator setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Indicator setMargin(int left, int top, int right, int bottom) {
            marginLeft = left;
            marginTop = top;
            marginRight = right;
            marginBottom = bottom;
            return this;
        }

        public Indicator setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /** Places the indicator over the pages with the gravity and margins set. */
        public void build() {
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            if (getParent() == null) {
                UltraViewPager.this.addView(this, params);
            } else {
                setLayoutParams(params);
            }
        }

        private int pageCount() {
            PagerAdapter adapter = viewPager.getAdapter();
            return adapter == null ? 0 : adapter.getCount();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = pageCount();
            // Dots are one radius apart.
            int length = count == 0 ? 0 : count * 2 * radius + (count - 1) * radius;
            setMeasuredDimension(length, count == 0 ? 0 : 2 * radius);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = pageCount();
            int current = viewPager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                paint.setColor(i == current ? focusColor : normalColor);
                canvas.drawCircle(radius + i * 3 * radius, radius, radius, paint);
            }
        }
    }
}
