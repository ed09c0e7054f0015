package com.calnolor.nim.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新: a vertical layout around a refreshable view (a list). Pulling down at the top of the
 * view (or up at its bottom, by mode) further than the header's height starts a refresh: the
 * header shows a progress bar until onRefreshComplete, and the listener is told.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh. */
	public static enum Mode {
		/**
		 * DISABLED permits neither direction.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private LinearLayout header;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerLabel;
	private Mode mode = Mode.PULL_FROM_START;
	/**
	 * mode says which pulls are allowed; currentMode is the direction of the pull or refresh under
	 * way.
	 */
	private Mode currentMode = Mode.PULL_FROM_START;
	private boolean refreshing = false;
	/**
	 * While false, this layout swallows every touch during a refresh, so the list cannot scroll.
	 */
	private boolean scrollingWhileRefreshingEnabled = false;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;
	private float touchSlop;
	private float initialY;
	private boolean beingDragged = false;
	private int headerHeight;

	private final ILoadingLayout loadingLayoutProxy = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			headerLabel.setText(label);
			headerLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}
	};

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = context.getResources().getDisplayMetrics().density;
		// This height is also the trigger: the header grows by half the finger's travel, so the
		// finger moves 120 dp. At density 2.0 that is 240 px for a 120 px header.
		headerHeight = (int) (60 * density);

		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context);
		headerProgress.setVisibility(View.GONE);
		headerText = new TextView(context);
		headerText.setText("下拉刷新");
		headerLabel = new TextView(context);
		headerLabel.setVisibility(View.GONE);
		header.addView(headerProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(headerText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		header.addView(headerLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The header starts at height 0, hidden. Pulling changes its height rather than scrolling.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		refreshableView = createRefreshableView(context, attrs);
		// Index -1 appends the view, so it sits below the header.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view that is refreshed, made once by the subclass. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayoutProxy;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	/** The direction of the refresh under way (or of the last one). */
	public final Mode getCurrentMode() {
		return currentMode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		// Setting one listener clears the other, so only one is ever told.
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final boolean isScrollingWhileRefreshingEnabled() {
		return scrollingWhileRefreshingEnabled;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
		scrollingWhileRefreshingEnabled = enabled;
	}

	/** Ends the refresh: the header closes. */
	public final void onRefreshComplete() {
		// Until this is called, the header stays open and touches are swallowed.
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		// Negative heights are clamped to 0.
		params.height = Math.max(0, height);
		header.setLayoutParams(params);
	}

	private void startRefresh(Mode direction) {
		refreshing = true;
		currentMode = direction;
		headerProgress.setVisibility(View.VISIBLE);
		headerText.setText("正在刷新...");
		setHeaderHeight(headerHeight);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			// Any direction other than PULL_FROM_START counts as a pull up.
			if (direction == Mode.PULL_FROM_START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// With scrolling allowed, the events go on to the list; otherwise the layout takes them
		// all.
		if (refreshing && scrollingWhileRefreshingEnabled) {
			return false;
		}
		if (refreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - initialY;
			// The move must pass the touch slop with the list at its edge. A downward pull is
			// checked first.
			if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
				currentMode = Mode.PULL_FROM_START;
				beingDragged = true;
			} else if (-dy > touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
				currentMode = Mode.PULL_FROM_END;
				beingDragged = true;
			}
			break;
		default:
			break;
		}
		// Once true, the rest of the gesture goes to onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshing) {
			return true;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down event. Returning true keeps the rest of the
			// gesture coming here.
			initialY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged) {
				// Half the finger travel: a 200 px move gives 100 px.
				float distance = Math.abs(event.getY() - initialY) / 2;
				// Only a pull from the start grows the header. A pull up changes only the text.
				if (currentMode == Mode.PULL_FROM_START) {
					setHeaderHeight((int) distance);
				}
				headerText.setText(distance >= headerHeight ? "松开刷新" : "下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				float distance = Math.abs(event.getY() - initialY) / 2;
				// With a 120 px header, a release after 240 px of travel refreshes; after 200 px
				// the header closes.
				if (distance >= headerHeight) {
					startRefresh(currentMode);
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		default:
			break;
		}
		// An up or cancel that ends no drag is not handled here.
		return false;
	}
}
