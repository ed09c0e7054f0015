package cn.trinea.android.view.autoscrollviewpager;

/*
 * Stand-in for trinea's AutoScrollViewPager (android-auto-scroll-view-pager, which no registry
 * serves): a ViewPager that moves to the next page every interval while started, stops while
 * touched when asked to, and keeps still when it holds a single page.
 */

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AutoScrollViewPager extends ViewPager {

    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean autoScroll = false;
    private boolean stopScrollWhenTouch = true;
    private boolean stoppedByTouch = false;
    private boolean onlyOne = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll) {
                return;
            }
            scrollOnce();
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** start auto scroll; the first move comes after the interval */
    public void startAutoScroll() {
        startAutoScroll((int) interval);
    }

    /** start auto scroll; the first move comes after delayTimeInMills */
    public void startAutoScroll(int delayTimeInMills) {
        if (onlyOne) {
            return;
        }
        autoScroll = true;
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, delayTimeInMills);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** with a single page the pager neither scrolls by itself nor by swipes */
    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
        if (onlyOne) {
            stopAutoScroll();
        }
    }

    final void scrollOnce() {
        if (getAdapter() == null || getAdapter().getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        setCurrentItem(next >= getAdapter().getCount() ? 0 : next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !onlyOne && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !onlyOne && super.onTouchEvent(ev);
    }
}
