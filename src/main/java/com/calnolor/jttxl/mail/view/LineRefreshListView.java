/*
 * Pull-to-refresh list whose header holds a LineScrollView line that grows as the user drags down.
 * A pull can start only on a touch down while item 0 is the first visible item, the line is not
 * looping and the list is idle. Moves then reveal the header and widen the line; once the line
 * spans the screen, the refresh listener fires and the line starts looping. On release the header
 * collapses unless the line is looping, so the owner ends a refresh by calling resetHeader.
 * onScroll and onScrollStateChanged supply the position and state these checks read.
 */
package com.calnolor.jttxl.mail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calnolor.jttxl.R;

// 仅在listview的第一个可见项时触发刷新
public class LineRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private LinearLayout headerView;
	private LineScrollView scrollView;
	private OnRefreshListener refreshListener;
	private float lastY, startY;
	private int firstVisibleItem, scrollState;
	private boolean pulling, detached;
	private OnPullListener pullListener;
	
	public LineRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public LineRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(R.layout.email_line_refresh_head, null);
		addHeaderView(headerView);
		scrollView = (LineScrollView) headerView.findViewById(R.id.scrollView);
		// The header starts hidden, pulled up by -100 pixels of top padding.
		resetHeader();
		setOnScrollListener(this);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Repeats the down and up handling of onTouchEvent so the pull state is set even when a
		// child receives the gesture.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			if (firstVisibleItem == 0 && !scrollView.isLooping() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				pulling = true;
				scrollView.setStop(false);
				lastY = startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// tryStop returns false while the line loops, so a running refresh keeps its header
			// open.
			if (scrollView.tryStop()) {
				resetHeader();
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 首先会被调用，但是如果onTouchEvent中没有手动调用ListView的onTouchEvent方法的话，
	 * 1.事件序列中的其他事件将不会被传递下来。
	 * 2.而如果是ACTION_UP事件被如此“拦截”，最后的touch动画将不会执行。
	 * 
	 * 修补方法：重写onInterceptTouchEvent方法，将其中的事件操作简单复制到此方法里，
	 * 								  同时在超过阈值时不再向super传递后面的事件了。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener the list behaves as a plain ListView.
		if (refreshListener == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = false;
			if (firstVisibleItem == 0 && !scrollView.isLooping() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				pulling = true;
				scrollView.setStop(false);
				lastY = startY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (scrollView.tryStop()) {
				resetHeader();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// After full extension, the rest of the drag goes to the list unchanged.
			if (scrollView.isFullyExtended())
				return super.onTouchEvent(ev);
			if (firstVisibleItem == 0 && pulling) { 
				if (headerView.getPaddingTop() != 0) {
					float currentY = ev.getY();
					// The header stays hidden until the finger is 50 pixels below the down point,
					// since lastY is set only on down.
					if (currentY - lastY < 50) { 
						return super.onTouchEvent(ev);
					}
					headerView.setPadding(0, 0, 0, 0);
					if (pullListener != null) {
						pullListener.onPullReady();
					}

					if (scrollView.isStopped()) {
						scrollView.setStop(false);
						lastY = startY = ev.getY();
						return super.onTouchEvent(ev);
					}
				}
			
				// The drag is damped: a 60-pixel move gives offset 50, widening the line by 50 on
				// each side. Moving startY to the current point makes each move add only its own
				// delta.
				float offset = (ev.getY() - startY) / 1.2f;
				scrollView.extend(offset);
				startY = ev.getY();
				if (scrollView.isFullyExtended()) {
					notifyRefresh();
					// Later moves hit the isFullyExtended check above, so the refresh fires only
					// once per pull.
					return false;
				}
			} else {
				// A move that is not a pull from the top collapses the header.
				resetHeader();
				return super.onTouchEvent(ev);
			}
			break;
		}
		return super.onTouchEvent(ev);

	}
	
	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}
	
	/**
	 * 下拉动画监听，可用于控制刷新头显示取消/手拽/释放刷新状态的文字变化
	 */
	public void setOnPullListener(OnPullListener listener) {
		pullListener = listener;
	}
	
	/**
	 * Hides the header, stops and resets the line (which also ends a loop) and reports
	 * onPullCancel. It runs on release, cancel and detach, and is public so the owner can end a
	 * refresh.
	 */
	public void resetHeader() {
		headerView.setPadding(0, -100, 0, 0);
		scrollView.setStop(true);
		if (pullListener != null) {
			pullListener.onPullCancel();
		}
	}
	
	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
		if (pullListener != null) {
			pullListener.onPullRelease();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		resetHeader();
		detached = true;
		super.onDetachedFromWindow();
	}
	
	public interface OnRefreshListener {
		public void onRefresh();
	}
	
	public interface OnPullListener {
		public void onPullCancel();
		public void onPullReady();
		public void onPullRelease();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}
}
