package com.zentezo.yellowpage.pullableview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;

/**
 * 下拉刷新、上拉加载布局。唯一的子视图须实现Pullable；
 * 头部(pullableview_refresh_head)和尾部(pullableview_load_more)由本布局加入。
 */
public class PullToRefreshLayout extends RelativeLayout {

	/** refreshFinish/loadmoreFinish的结果：成功 */
	public static final int SUCCEED = 0;
	/** refreshFinish/loadmoreFinish的结果：失败 */
	public static final int FAIL = 1;

	/**
	 * In DONE the result shows for one second, and moves are ignored until the delayed reset
	 * returns to INIT.
	 */
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	private static final int DONE = 5;

	/**
	 * 刷新/加载的回调
	 */
	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener listener;
	private int state = INIT;
	/** 下拉距离(>0)或上拉距离(<0) */
	private float pullY = 0;
	private float lastY;
	private boolean enablePullDown = true;
	private boolean enablePullUp = true;
	private boolean dragging = false;

	private View headView, footView, pullableView;
	private View pullIcon, refreshingIcon, pullUpIcon, loadingIcon;
	private ImageView stateImage, loadStateImage;
	private TextView stateText, loadStateText;
	private Animation rotateAnimation, refreshingAnimation;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The content view must be the only child from XML. It is read before the head and foot
		// are added, so index 0 is the content.
		pullableView = getChildAt(0);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		headView = inflater.inflate(R.layout.pullableview_refresh_head, this, false);
		footView = inflater.inflate(R.layout.pullableview_load_more, this, false);
		// The head and foot are added after the content. onLayout places all three by hand, so
		// their RelativeLayout rules have no effect.
		addView(headView);
		addView(footView);
		pullIcon = headView.findViewById(R.id.pull_icon);
		refreshingIcon = headView.findViewById(R.id.refreshing_icon);
		stateText = (TextView) headView.findViewById(R.id.state_tv);
		stateImage = (ImageView) headView.findViewById(R.id.state_iv);
		pullUpIcon = footView.findViewById(R.id.pullup_icon);
		loadingIcon = footView.findViewById(R.id.loading_icon);
		loadStateText = (TextView) footView.findViewById(R.id.loadstate_tv);
		loadStateImage = (ImageView) footView.findViewById(R.id.loadstate_iv);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pullableview_reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pullableview_rotating);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		refreshingAnimation.setInterpolator(lir);
		changeState(INIT);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setEnablePullDown(boolean enable) {
		this.enablePullDown = enable;
	}

	public void setEnablePullUp(boolean enable) {
		this.enablePullUp = enable;
	}

	private int refreshDist() {
		// Until the head has been measured (for example, autoRefresh before the first layout), 200
		// px stands in as the threshold.
		return headView != null && headView.getMeasuredHeight() > 0 ? headView.getMeasuredHeight() : 200;
	}

	private int loadDist() {
		return footView != null && footView.getMeasuredHeight() > 0 ? footView.getMeasuredHeight() : 200;
	}

	private void changeState(int to) {
		state = to;
		// This can run before onFinishInflate. The state is still recorded, but there are no views
		// to update.
		if (headView == null) {
			return;
		}
		switch (state) {
		case INIT:
			stateImage.setVisibility(View.GONE);
			stateText.setText(R.string.pullableview_pull_to_refresh);
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.VISIBLE);
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
			loadStateImage.setVisibility(View.GONE);
			loadStateText.setText(R.string.pullableview_pullup_to_load);
			pullUpIcon.clearAnimation();
			pullUpIcon.setVisibility(View.VISIBLE);
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(View.GONE);
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText(R.string.pullableview_release_to_refresh);
			pullIcon.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullIcon.clearAnimation();
			pullIcon.setVisibility(View.GONE);
			refreshingIcon.setVisibility(View.VISIBLE);
			refreshingIcon.startAnimation(refreshingAnimation);
			stateText.setText(R.string.pullableview_refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateText.setText(R.string.pullableview_release_to_load);
			pullUpIcon.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpIcon.clearAnimation();
			pullUpIcon.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(refreshingAnimation);
			loadStateText.setText(R.string.pullableview_loading);
			break;
		default:
			break;
		}
	}

	/**
	 * 结束刷新
	 *
	 * @param refreshResult SUCCEED或FAIL
	 */
	public void refreshFinish(int refreshResult) {
		if (headView != null) {
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
			stateImage.setVisibility(View.VISIBLE);
			if (refreshResult == SUCCEED) {
				stateText.setText(R.string.pullableview_refresh_succeed);
				stateImage.setImageResource(R.drawable.pullableview_refresh_succeed);
			} else {
				stateText.setText(R.string.pullableview_refresh_fail);
				stateImage.setImageResource(R.drawable.pullableview_refresh_failed);
			}
		}
		finishAfterDelay();
	}

	/**
	 * 结束加载更多
	 *
	 * @param loadResult SUCCEED或FAIL
	 */
	public void loadmoreFinish(int loadResult) {
		if (footView != null) {
			loadingIcon.clearAnimation();
			loadingIcon.setVisibility(View.GONE);
			loadStateImage.setVisibility(View.VISIBLE);
			if (loadResult == SUCCEED) {
				loadStateText.setText(R.string.pullableview_load_succeed);
				loadStateImage.setImageResource(R.drawable.pullableview_load_succeed);
			} else {
				loadStateText.setText(R.string.pullableview_load_fail);
				loadStateImage.setImageResource(R.drawable.pullableview_load_failed);
			}
		}
		finishAfterDelay();
	}

	private void finishAfterDelay() {
		// Setting DONE right away blocks new drags. Each call posts its own reset and nothing
		// cancels an earlier one, so two quick calls reset twice.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullY = 0;
				changeState(INIT);
				requestLayout();
			}
		}, 1000);
	}

	/**
	 * 代码触发刷新：头部展开并回调onRefresh
	 */
	public void autoRefresh() {
		// The head opens to exactly its own height, the same position a released pull settles at.
		pullY = refreshDist();
		changeState(REFRESHING);
		requestLayout();
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Halving the finger's movement gives the pull resistance: a 100 px finger move
			// changes pullY by 50 px.
			float dy = (ev.getY() - lastY) / 2;
			lastY = ev.getY();
			// There is no dragging while a refresh or load runs, while a result is shown, or when
			// the content is not Pullable.
			if (state == REFRESHING || state == LOADING || state == DONE || !(pullableView instanceof Pullable)) {
				break;
			}
			Pullable pullable = (Pullable) pullableView;
			// Once the head is showing (pullY > 0), moves keep adjusting it even if the content
			// has left the top. The clamp at 0 stops a single move from crossing into pull-up.
			if (enablePullDown && (pullY > 0 || (dy > 0 && pullable.canPullDown()))) {
				pullY = Math.max(0, pullY + dy);
				dragging = true;
				changeState(pullY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
			} else if (enablePullUp && (pullY < 0 || (dy < 0 && pullable.canPullUp()))) {
				pullY = Math.min(0, pullY + dy);
				dragging = true;
				changeState(-pullY >= loadDist() ? RELEASE_TO_LOAD : INIT);
			}
			if (dragging) {
				requestLayout();
				// The event is turned into a cancel before it goes to the children. The content
				// then drops its own scroll or press while the layout is being dragged.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release, a pull past the threshold snaps to exactly the threshold and calls the
			// listener once. In INIT it snaps back to 0. In other states pullY is kept.
			if (state == RELEASE_TO_REFRESH) {
				pullY = refreshDist();
				changeState(REFRESHING);
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				pullY = -loadDist();
				changeState(LOADING);
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (state == INIT) {
				pullY = 0;
			}
			requestLayout();
			dragging = false;
			break;
		default:
			break;
		}
		super.dispatchTouchEvent(ev);
		// The event is always consumed, so this layout gets the rest of the gesture even when no
		// child wants it.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (pullableView == null || headView == null) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		// The head sits directly above the content and the foot directly below, all shifted by
		// pullY. For example, with pullY = -120 the content rises 120 px and the foot's top 120 px
		// show.
		int offset = (int) pullY;
		int width = r - l;
		headView.layout(0, offset - headView.getMeasuredHeight(), width, offset);
		pullableView.layout(0, offset, width, offset + pullableView.getMeasuredHeight());
		footView.layout(0, offset + pullableView.getMeasuredHeight(), width,
				offset + pullableView.getMeasuredHeight() + footView.getMeasuredHeight());
	}
}
