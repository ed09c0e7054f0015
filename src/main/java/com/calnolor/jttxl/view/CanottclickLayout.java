/*
 * RelativeLayout that takes every touch event for itself. Intercepting keeps touches from its
 * children, and consuming them in onTouchEvent keeps them from views behind it.
 */
package com.calnolor.jttxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CanottclickLayout extends RelativeLayout {

    public CanottclickLayout(Context context) {
        this(context, null);
    }

    public CanottclickLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanottclickLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from the first ACTION_DOWN means no child receives any part of the
        // gesture.
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
