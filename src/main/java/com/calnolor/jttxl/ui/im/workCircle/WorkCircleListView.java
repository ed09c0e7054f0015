package com.calnolor.jttxl.ui.im.workCircle;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 同事圈列表：下拉刷新。列表在顶部时下拉超过一定距离后松开，开始刷新并通知 OnRefreshListener；
 * 刷新结束时向 handler 发送 what 为 101 的消息，头部收起。
 */
public class WorkCircleListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 刷新结束 */
	public static final int MSG_REFRESH_DONE = 101;

	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** 下拉距离与头部高度之比 */
	private static final float RATIO = 2f;

	private TextView headerView;
	private int headerHeight;
	private int state = STATE_DONE;
	private int firstVisibleItem = 0;
	private float startY = -1;
	private boolean loadMoreEnabled = true;
	private OnRefreshListener refreshListener;

	/**
	 * The Handler is bound to the thread that builds the view, so MSG_REFRESH_DONE can be sent
	 * from any thread to collapse the header.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH_DONE) {
				state = STATE_DONE;
				changeHeaderState();
			}
		}
	};

	public WorkCircleListView(Context context) {
		super(context);
		init(context);
	}

	public WorkCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headerView = new TextView(context);
		headerView.setGravity(Gravity.CENTER);
		// This is 48dp converted to pixels. The same value is used as the release threshold.
		headerHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
		headerView.setHeight(headerHeight);
		headerView.setTextColor(0xFF666666);
		addHeaderView(headerView, null, false);
		// A negative top padding equal to the height hides the header at rest.
		setHeaderPadding(-headerHeight);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	/** 头部上边距：负值时头部收起 */
	public void setHeaderPadding(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	/** 按当前状态更新头部 */
	public void changeHeaderState() {
		switch (state) {
			case STATE_PULL:
				headerView.setText("下拉刷新");
				break;
			case STATE_RELEASE:
				headerView.setText("松开刷新");
				break;
			case STATE_REFRESHING:
				headerView.setText("正在刷新...");
				// While refreshing, the header is fully shown.
				setHeaderPadding(0);
				break;
			default:
				headerView.setText("下拉刷新");
				setHeaderPadding(-headerHeight);
				break;
		}
	}

	/** 开始刷新 */
	public void doRefresh() {
		state = STATE_REFRESHING;
		changeHeaderState();
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** 不再加载更多（没有底部加载） */
	public void disableLoadMore() {
		loadMoreEnabled = false;
	}

	public boolean isLoadMoreEnabled() {
		return loadMoreEnabled;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = firstVisibleItem == 0 ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves are ignored while refreshing. The header stays open until MSG_REFRESH_DONE
				// arrives.
				if (state == STATE_REFRESHING) {
					break;
				}
				if (startY < 0 && firstVisibleItem == 0) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// For example, with a 96px header: a 300px drag gives 150, so RELEASE with
					// padding 54; a 100px drag gives 50, so PULL with padding -46.
					float offset = (ev.getY() - startY) / RATIO;
					// Pushing back above the start leaves state and padding as they were.
					if (offset > 0) {
						state = offset >= headerHeight ? STATE_RELEASE : STATE_PULL;
						headerView.setText(state == STATE_RELEASE ? "松开刷新" : "下拉刷新");
						setHeaderPadding((int) offset - headerHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// CANCEL also counts as a release.
				if (state == STATE_RELEASE) {
					doRefresh();
				} else if (state == STATE_PULL) {
					state = STATE_DONE;
					changeHeaderState();
				}
				startY = -1;
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
}
