/*
 * ScrollView that also detects two gestures. Three quick taps call the click listener. A swipe
 * that starts within 100 pixels of the left edge and travels right more than half the screen width
 * calls the touch listener. onInterceptTouchEvent first passes each event to onTouchEvent, so
 * clickCount and tapCount track taps in parallel and share one 550 ms window; whichever reaches
 * three fires the listener and resets both. Interception is decided only on up or cancel, from the
 * movement summed over the gesture.
 */
package com.calnolor.jttxl.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ScrollView;

/**
 * scrollview
 * 
 * 对触摸偏差更宽容：只有纵向移动超过阈值且横向移动很小时才拦截事件，
 * 使click事件更容易被触发。
 * 
 * 连续敲击时触发点击回调，从左边缘向右滑动时触发触摸回调。
 */
public class TolerantScrollView extends ScrollView {
	/**
	 * Fields used by the tap and swipe detection below.
	 */
	private int touchSlop, totalDx, totalDy, downX, downY, halfScreenWidth, startX;
	private long downTime, interceptStartTime, touchStartTime;
	private int clickCount, tapCount; 
	private OnClickListener clickListener;
	private OnTouchListener touchListener;

	public TolerantScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
		init();
	}
	public TolerantScrollView(Context context, AttributeSet attrs) {
		super(context, attrs); 
		init();
	}
	public TolerantScrollView(Context context) {
		super(context); 
		init();
	}
	
	private void init() { 
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		halfScreenWidth = display.getWidth() / 2;
	}
	
	public void setTouchListener(OnTouchListener listener) {
		touchListener = listener;
	} 
	
	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		onTouchEvent(ev); // 拦截前也交给onTouchEvent统计敲击
		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDx = totalDy = 0;
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			startX = downX;
			
			// A down more than 550 ms after the window began starts a new window with all counts
			// cleared.
			if (interceptStartTime != 0 && System.currentTimeMillis() - interceptStartTime > 550) {
				touchStartTime = 0;
				tapCount = 0;
				clickCount = 0;
				interceptStartTime = 0;
			}
			downTime = System.currentTimeMillis(); 
			if (interceptStartTime == 0) {
				interceptStartTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement is summed per axis as absolute steps, so back-and-forth motion still adds
			// up.
			int dx = Math.abs((int) (downX - ev.getX()));
			downX = (int) ev.getX();
			totalDx += dx;

			int dy = Math.abs((int) (downY - ev.getY()));
			downY = (int) ev.getY();
			totalDy += dy;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: 
			// The edge swipe takes priority. For example, on a 720-pixel screen a down at x 50 and
			// an up at x 420 move 370, which is more than 360, so the touch listener is called and
			// no tap is counted.
			if (startX < 100 && ev.getX() - startX > halfScreenWidth && touchListener != null) { 
				touchListener.onTouch(this, ev);
				startX = (int) ev.getX();
				break;
			}
			
			long downDuration = System.currentTimeMillis() - downTime;
			// A tap is a press shorter than 70 ms whose up point is less than 130 pixels right of
			// its down point.
			if (ev.getX() - startX < 130 && downDuration < 70) {
				clickCount++;
			}
			
			if (System.currentTimeMillis() - interceptStartTime > 550) {
				touchStartTime = 0;
				tapCount = 0;
				clickCount = 0;
				interceptStartTime = 0;
			}
			
			// For example, three quick taps released at 0, 200 and 400 ms fall in one window,
			// reach three and fire onClick once.
			if (clickCount >= 3 && clickListener != null) {
				tapCount = 0;
				touchStartTime = 0;
				interceptStartTime = 0;
				clickCount = 0;
				clickListener.onClick(this);
			}
			
			
			// Intercepts only a mostly vertical gesture: summed vertical movement above touch slop
			// with horizontal movement below it.
			if (totalDy > touchSlop && totalDx < touchSlop) { 
				Log.d("View", "intercepted");
				intercepted = true;
				
			} else {
				totalDx = totalDy = 0;
			}
			break;
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean intercepted = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) ev.getX();
			
			// Same 550 ms window rule as in onInterceptTouchEvent, keyed on touchStartTime.
			if (touchStartTime != 0 && System.currentTimeMillis() - touchStartTime > 550) {
				touchStartTime = 0;
				tapCount = 0;
				clickCount = 0;
				interceptStartTime = 0;
			}
			
			downTime = System.currentTimeMillis(); 
			if (touchStartTime == 0) {
				touchStartTime = System.currentTimeMillis();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: 
			if (startX < 100 && ev.getX() - startX > halfScreenWidth && touchListener != null) { 
				touchListener.onTouch(this, ev);
				startX = (int) ev.getX();
				return intercepted;
			}
			
			long downDuration = System.currentTimeMillis() - downTime;
			if (ev.getX() - startX < 130 && downDuration < 70) {
				tapCount++;
			}
			
			if (System.currentTimeMillis() - touchStartTime > 550) {
				touchStartTime = 0;
				tapCount = 0;
				clickCount = 0;
				interceptStartTime = 0;
			}
			
			if (tapCount >= 3 && clickListener != null) {
				tapCount = 0;
				touchStartTime = 0;
				interceptStartTime = 0;
				clickCount = 0;
				clickListener.onClick(this);
			}
			
			break;
		}
		// The ScrollView still handles every event after the gesture checks, except an edge swipe
		// on up or cancel, which returns false early.
		intercepted = super.onTouchEvent(ev);
		return intercepted;
	}
	
}
