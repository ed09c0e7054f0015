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
 * 聊天消息列表。普通会话滑到顶部时自动加载更早的消息（顶部显示加载中）；服务号会话（setService(true)，
 * 再换上下拉头 addHeaderView()）下拉松开后加载。加载由 OnRefreshListener.onRefresh 完成，
 * 结束时调用 refreshOver。
 */
public class ChatListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int STATE_DONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_LOADING = 3;

    /** 下拉超过此距离（像素）松开即加载 */
    private static final int RELEASE_DISTANCE = 120;

    private OnRefreshListener refreshListener;

    private LinearLayout headView;
    private ProgressBar headProgress;
    private TextView headTips;
    private TextView headLastUpdated;

    private boolean isService = false;
    private boolean loadOver = false;
    private int state = STATE_DONE;
    private int defaultSize = 20;
    private int newItemCount = 0;
    private int firstVisibleItem = 0;
    private int countBeforeLoad = 0;
    private float startY = -1;

    public ChatListView(Context context) {
        super(context);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.VERTICAL);
        headView.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        headView.setPadding(0, pad, 0, pad);
        headProgress = new ProgressBar(context);
        headTips = new TextView(context);
        headTips.setGravity(Gravity.CENTER);
        headLastUpdated = new TextView(context);
        headLastUpdated.setGravity(Gravity.CENTER);
        headLastUpdated.setVisibility(View.GONE);
        headView.addView(headProgress, new LinearLayout.LayoutParams(pad * 4, pad * 4));
        headView.addView(headTips);
        headView.addView(headLastUpdated);
        showHead(false);
        // The header stays in the list and is hidden with GONE instead of removed, so
        // getHeaderViewsCount stays the same. It is added as not selectable.
        super.addHeaderView(headView, null, false);
    }

    private void showHead(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        // The spinner shows only while loading. Pull and release states show only the tip text.
        headProgress.setVisibility(state == STATE_LOADING ? visibility : View.GONE);
        headTips.setVisibility(visibility);
        if (!show) {
            headLastUpdated.setVisibility(View.GONE);
        }
        headView.setVisibility(visibility);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /** 每页条数 */
    public void setDefaultSize(int size) {
        this.defaultSize = size;
    }

    /** 没有更早的消息时为 true，普通会话不再自动加载 */
    public void setLoadOver(boolean loadOver) {
        this.loadOver = loadOver;
    }

    /** 本页后新加了一条消息（收到或发出） */
    public void setNewItemCount() {
        newItemCount++;
    }

    public void setService(boolean isService) {
        this.isService = isService;
    }

    public boolean getIsService() {
        return isService;
    }

    /** 去掉顶部的加载头 */
    public void removeHeaderView() {
        super.removeHeaderView(headView);
    }

    /** 重新加上加载头（服务号会话为下拉头） */
    public void addHeaderView() {
        // Removing first prevents the header from being added twice.
        super.removeHeaderView(headView);
        showHead(false);
        super.addHeaderView(headView, null, false);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        // 普通会话：有消息且滑到顶部时自动加载上一页
        if (!isService && !loadOver && state == STATE_DONE && firstVisibleItem == 0
                && totalItemCount - getHeaderViewsCount() >= defaultSize && visibleItemCount < totalItemCount) {
            startLoading();
        }
    }

    private void startLoading() {
        state = STATE_LOADING;
        // Kept so refreshOver can tell how many rows were inserted above.
        countBeforeLoad = getCount();
        headTips.setText("正在加载...");
        showHead(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        } else {
            // Without a listener the load ends at once, so state does not stay LOADING.
            refreshOver();
        }
    }

    /**
     * 加载结束：收起加载头，保持刚才看的那条消息在原位置
     */
    public void refreshOver() {
        int loaded = getCount() - countBeforeLoad;
        state = STATE_DONE;
        showHead(false);
        if (loaded > 0) {
            // Skips past the rows inserted above. With 20 older messages loaded, the selection is
            // 20, so the view stays near the message seen before instead of jumping to the oldest.
            setSelection(loaded);
        }
        // Messages added since the last page are counted from zero again.
        newItemCount = 0;
    }

    /**
     * 加载结束；"true" 表示已没有更早的消息（普通会话）
     */
    public void refreshOver(String over) {
        // Only normal chats stop auto-loading; service chats can still pull.
        if ("true".equals(over) && !isService) {
            loadOver = true;
        }
        refreshOver();
    }

    /** 下拉加载结束，显示更新时间 */
    public void onRefreshComplete(String lastUpdated) {
        if (lastUpdated != null) {
            headLastUpdated.setText(lastUpdated);
        }
        state = STATE_DONE;
        showHead(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pull to load is handled only in service mode and is ignored while loading.
        if (isService && state != STATE_LOADING) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // startY of -1 means no pull is tracked. A pull only starts with the first
                    // item visible.
                    startY = firstVisibleItem == 0 ? event.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When the list reaches the top during a drag, the pull starts from that
                    // point.
                    if (startY < 0 && firstVisibleItem == 0) {
                        startY = event.getY();
                    }
                    if (startY >= 0) {
                        float distance = event.getY() - startY;
                        // Dragging 150 px shows the release tip. Moving back to 80 px returns to
                        // the pull tip, and moving up to 0 or less hides the header.
                        if (distance > RELEASE_DISTANCE) {
                            state = STATE_RELEASE;
                            headTips.setText("松开加载更多");
                            showHead(true);
                        } else if (distance > 0) {
                            state = STATE_PULL;
                            headTips.setText("下拉加载更多");
                            showHead(true);
                        } else {
                            state = STATE_DONE;
                            showHead(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == STATE_RELEASE) {
                        headLastUpdated.setVisibility(View.VISIBLE);
                        startLoading();
                    } else {
                        state = STATE_DONE;
                        showHead(false);
                    }
                    break;
                default:
                    break;
            }
        }
        // The event always goes on to ListView, so normal scrolling keeps working.
        return super.onTouchEvent(event);
    }
}
