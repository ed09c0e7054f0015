/*
 * A ScrollView that scrolls only vertically and yields sideways swipes to its children. Over one
 * gesture it sums the absolute x and y movement since the down event. Once the horizontal sum
 * exceeds the vertical one, it stops intercepting and leaves the move to its children; otherwise
 * ScrollView decides as usual.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 横向滑动距离大于纵向时不拦截触摸事件的scrollview
 */

public class VerticalScrollView extends ScrollView {
	 private float lastX;
	 private float lastY;
	 private float horizontalDistance;
	 private float verticalDistance;
    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
	        case MotionEvent.ACTION_DOWN: {
	            // A new gesture resets both sums so earlier swipes don't tip the comparison.
	            verticalDistance = horizontalDistance = 0;
	            lastX = ev.getX();
	            lastY = ev.getY();
	            break;
        }
	        case MotionEvent.ACTION_MOVE: {
	            final float curX = ev.getX();
	            final float curY = ev.getY();
	            horizontalDistance += Math.abs(curX - lastX);
	            verticalDistance   += Math.abs(curY - lastY);
	            lastX = curX;
	            lastY = curY;
	            // Example: moves of (8,3) and then (5,4) give 13 against 7, so the child keeps the
	            // events.
	            if (horizontalDistance > verticalDistance) {
	                return false;
	            }
	        }
	    }
        return super.onInterceptTouchEvent(ev);
    }
}
