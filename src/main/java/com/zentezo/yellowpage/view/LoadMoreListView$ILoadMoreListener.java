package com.zentezo.yellowpage.view;

/**	
 * 加载更多数据的回调接口		 	
 */
public interface LoadMoreListView$ILoadMoreListener {
	// 当加载更多是回调此方法
	public void onLoadMore();
}
