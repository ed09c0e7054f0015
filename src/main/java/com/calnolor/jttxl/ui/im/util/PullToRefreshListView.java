package com.calnolor.jttxl.ui.im.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新列表：在顶部下拉超过一定距离后松开，调用 OnRefreshListener.onRefresh；
 * 刷新完成后调用 onRefreshComplete 收起头部。滚动事件由页面转给 onScroll/onScrollStateChanged。
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    /**
     * This is in raw touch pixels, not dp. A pull longer than this, when released, starts a
     * refresh.
     */
    private static final int RELEASE_DISTANCE = 120;

    private OnRefreshListener refreshListener;
    private LinearLayout headView;
    private ProgressBar progressBar;
    private TextView tipsText;
    private TextView lastUpdatedText;
    private int state = DONE;
    private int firstItemIndex = 0;
    private float startY = -1;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The header is built in code. pad is 8dp converted to pixels, and the spinner is a 4×pad
     * square. The header is added as not selectable.
     */
    private void init(Context context) {
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.VERTICAL);
        headView.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        headView.setPadding(0, pad, 0, pad);
        progressBar = new ProgressBar(context);
        tipsText = new TextView(context);
        tipsText.setGravity(Gravity.CENTER);
        lastUpdatedText = new TextView(context);
        lastUpdatedText.setGravity(Gravity.CENTER);
        headView.addView(progressBar, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        headView.addView(tipsText);
        headView.addView(lastUpdatedText);
        updateHead();
        addHeaderView(headView, null, false);
        // The list registers itself so that onScroll keeps firstItemIndex current.
        // setOnScrollListener is not overridden, so calling it later replaces this listener.
        super.setOnScrollListener(this);
    }

    /**
     * In DONE the whole header is hidden but the last tip text is kept. lastUpdatedText is shown
     * only outside DONE and only when it is not empty.
     */
    private void updateHead() {
        switch (state) {
            case PULL_TO_REFRESH:
                tipsText.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                tipsText.setText("松开刷新");
                break;
            case REFRESHING:
                tipsText.setText("正在刷新...");
                break;
            default:
                break;
        }
        progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
        int visibility = state == DONE ? View.GONE : View.VISIBLE;
        tipsText.setVisibility(visibility);
        lastUpdatedText.setVisibility(state == DONE || lastUpdatedText.length() == 0 ? View.GONE : View.VISIBLE);
        headView.setVisibility(visibility);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 去掉下拉头，列表不再下拉刷新 */
    public void removeHeader() {
        // Clearing the listener also turns off all pull handling in onTouchEvent.
        removeHeaderView(headView);
        refreshListener = null;
    }

    public void onRefreshComplete(String lastUpdated) {
        lastUpdatedText.setText(lastUpdated);
        onRefreshComplete();
    }

    /**
     * This must be called after onRefresh. Until then state stays REFRESHING and touches do not
     * change the header.
     */
    public void onRefreshComplete() {
        state = DONE;
        updateHead();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, or while refreshing, touches go straight to ListView.
        if (refreshListener != null && state != REFRESHING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when the list is at the top. -1 means "not tracking".
                    startY = firstItemIndex == 0 ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began lower in the list starts tracking once the list reaches
                    // the top, measured from that point.
                    if (startY < 0 && firstItemIndex == 0) {
                        startY = event.getY();
                    }
                    if (startY >= 0) {
                        float distance = event.getY() - startY;
                        // For example, a 150px pull gives RELEASE_TO_REFRESH, a 50px pull gives
                        // PULL_TO_REFRESH, and pushing back above the start gives DONE.
                        state = distance > RELEASE_DISTANCE ? RELEASE_TO_REFRESH : (distance > 0 ? PULL_TO_REFRESH : DONE);
                        updateHead();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // CANCEL is handled like UP, so a cancelled gesture past the threshold still
                // starts a refresh.
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        updateHead();
                        refreshListener.onRefresh();
                    } else {
                        state = DONE;
                        updateHead();
                    }
                    break;
                default:
                    break;
            }
        }
        // The event is always passed on, so the list still scrolls during a pull.
        return super.onTouchEvent(event);
    }
}
