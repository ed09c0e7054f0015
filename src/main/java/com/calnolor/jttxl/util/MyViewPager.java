/*
 * Adds two behaviours to ViewPager: a switch that stops it from intercepting touch events, and a
 * layout pass that sizes the pager from its background. setTouchIntercept sets
 * touchInterceptEnabled, which onInterceptTouchEvent checks on every event. onLayout replaces
 * WRAP_CONTENT with the background drawable's intrinsic size, clears the background and writes the
 * size back, which starts another layout only when the size changed.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MyViewPager extends ViewPager {
    private boolean touchInterceptEnabled = true;

    public MyViewPager(Context context) {
        super(context);
        self = this;
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        self = this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Returning false lets touches go to the child pages, so the pager does not take over
        // swipes; a new setting applies from the next event.
        if (this.touchInterceptEnabled == false) {
            return false;
        } else {
            return super.onInterceptTouchEvent(arg0);
        }

    }

    public void setTouchIntercept(boolean enable) {
        this.touchInterceptEnabled = enable;
    }

    /**
     * Each constructor sets this to this; field initializers run before the constructor body, so
     * the null here is always overwritten.
     */
    protected ViewPager self = null;

    protected final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT;
    protected final int MATCH_PARENT = LayoutParams.MATCH_PARENT;

    /**
     * Resolved sizes persist across layouts and start at MATCH_PARENT; they change only when a
     * background is present.
     */
    protected int resolvedWidth = LayoutParams.MATCH_PARENT;
    protected int resolvedHeight = LayoutParams.MATCH_PARENT;

    protected int rawHeight = LayoutParams.MATCH_PARENT;
    protected int rawWidth = LayoutParams.MATCH_PARENT;

    /**
     * After each layout it resolves WRAP_CONTENT to the background's intrinsic size, clears the
     * background to transparent, and applies the resolved size to the existing layout params,
     * keeping their margins, weights and rules.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        rawHeight = self.getLayoutParams().height;
        rawWidth = self.getLayoutParams().width;

        Drawable background = self.getBackground();
        // Without a background, the previous resolved values, initially MATCH_PARENT, are written
        // to the params below, even when the layout had a fixed size.
        if (background != null) {

            // A drawable with no intrinsic size, such as a plain colour, reports -1, the same
            // value as MATCH_PARENT.
            int topDrawableHeight = background.getIntrinsicHeight();
            int topDrawableWidth = background.getIntrinsicWidth();

            // Example: height WRAP_CONTENT with a background 480 px tall resolves to 480, while a
            // fixed 300 stays 300.
            if (rawHeight == WRAP_CONTENT) {
                resolvedHeight = topDrawableHeight;
            } else {
                resolvedHeight = rawHeight;
            }
            if (rawWidth == WRAP_CONTENT) {
                resolvedWidth = topDrawableWidth;
            } else {
                resolvedWidth = rawWidth;
            }
        }

        // Later layouts therefore see a transparent colour drawable. Its -1 size would matter only
        // for WRAP_CONTENT, but after the first pass the params hold the resolved numbers, so the
        // size stays stable.
        self.setBackgroundColor(getResources().getColor(
                android.R.color.transparent));

        ViewGroup.LayoutParams layoutParams = self.getLayoutParams();
        // Only request a new layout when the size actually changes.
        if (layoutParams.width != resolvedWidth
                || layoutParams.height != resolvedHeight) {
            layoutParams.width = resolvedWidth;
            layoutParams.height = resolvedHeight;
            self.setLayoutParams(layoutParams);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures like a plain ViewPager; the size is adjusted only in onLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
