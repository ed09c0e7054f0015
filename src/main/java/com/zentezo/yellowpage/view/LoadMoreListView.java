/*
 * Asks a listener for more rows when scrolling stops with the end of the list in view. onScroll
 * records the index just past the last visible item and the total item count, which includes the
 * footer. When scrolling goes idle, onScrollStateChanged compares the two. Unless loading is
 * disabled or already running, it then sets loading, shows the footer and calls onLoadMore. The
 * flag stays set until hideFooter clears it, so one request is made per load.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zentezo.yellowpage.main.R;

/**
 * 可以加载更多的ListView
 */
public class LoadMoreListView extends ListView implements
		AbsListView.OnScrollListener {
	View footerView;
	boolean loadDisabled;// 上下滑动是否禁止加载
	boolean loading;// 是否正在加载数据
	int lastVisibleIndex;// 当前屏幕最后一项索引
	int totalCount;// 列表项总数
	ILoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFooter(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		initFooter(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter(context);
	}

	private void initFooter(Context context) {
		// 添加页尾的加载提示布局
		footerView = LayoutInflater.from(context).inflate(
				R.layout.asp_yp_footer_layout, null);
		footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
		this.addFooterView(footerView);
		this.setOnScrollListener(this);
	}

	/**
	 * Shows the loading row without changing the loading flag.
	 */
	public void showFooter() {
		footerView.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
	}

	public void setLoadDisabled(boolean loadDisabled) {
		this.loadDisabled = loadDisabled;
	}

	public void hideFooter() {
		loading = false;
		footerView.findViewById(R.id.load_layout).setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first item 10 with 5 visible gives 15; this equals totalItemCount only when
		// the last item, here the footer, is on screen.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
		totalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!loadDisabled && (totalCount == lastVisibleIndex)
				&& (scrollState == SCROLL_STATE_IDLE) && !loading) {
			loading = true;
			// 加载更多
			footerView.findViewById(R.id.load_layout).setVisibility(
					View.VISIBLE);
			// loadMoreListener must be set before the user can scroll to the end.
			loadMoreListener.onLoadMore();
		}
	}

	/**
	 * 设置加载更多监听器
	 */
	public void setLoadMoreListener(
			ILoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	/**	
	 * 加载更多数据的回调接口		 	
	 */
	public interface ILoadMoreListener {
		// 当加载更多是回调此方法
		public void onLoadMore();
	}
}
