package com.calnolor.jttxl.ui.im.webview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的 ViewPager：当前图片放大时不拦截滑动，让图片自己拖动
 */
public class MyViewPager extends ViewPager {

    private GestureImageView[] gestureImages;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureImages(GestureImageView[] gestureImages) {
        this.gestureImages = gestureImages;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int current = getCurrentItem();
        // Only the current page's image is checked. A null array, an out-of-range index or a null
        // entry falls through to normal paging.
        if (gestureImages != null && current >= 0 && current < gestureImages.length
                && gestureImages[current] != null && gestureImages[current].isZoomed()) {
            // Returning false lets the zoomed image get the drag instead of the pager turning the
            // page.
            return false;
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // 多指操作时 ViewPager 可能取不到 pointer
            return false;
        }
    }
}
