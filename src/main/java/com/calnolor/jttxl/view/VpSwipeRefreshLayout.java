package com.calnolor.jttxl.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** SwipeRefreshLayout that leaves mostly-horizontal drags to a ViewPager inside it. */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean draggingHorizontally;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                // Each gesture starts undecided, so a horizontal flag left from the previous
                // gesture must not carry over.
                draggingHorizontally = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag is judged horizontal it stays with the child for the rest of the
                // gesture, even if it later turns vertical.
                if (draggingHorizontally) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - startX);
                float dy = Math.abs(ev.getY() - startY);
                // A drag counts as horizontal only past the touch slop and with more sideways than
                // vertical travel. With a slop of 16, dx 20 and dy 5 go to the ViewPager, while dx
                // 20 and dy 30 stay here.
                if (dx > touchSlop && dx > dy) {
                    draggingHorizontally = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggingHorizontally = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
