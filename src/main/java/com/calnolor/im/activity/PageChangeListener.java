/*
 * Tracks which emoji page is shown. It stores pageIndex for the emoji item listener, and gives the
 * selected page's dot the focused image and the other dots the plain one.
 */
package com.calnolor.im.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

/**
 * 表情分页事件监听
 */
class PageChangeListener implements ViewPager.OnPageChangeListener
{
	final GroupChattingActivity activity;
	public void onPageScrollStateChanged(int state) {
	}
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * 表情选项进行切换的监听事件
	 */
	public void onPageSelected(int position) {
		activity.pageIndex = position;
		// The loop covers exactly four dots, so pageDots must hold at least four image views.
		for (int i=0; i<4; i++) {
			if (position == i) {
				((ImageView) activity.pageDots.get(i)).setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				((ImageView) activity.pageDots.get(i)).setBackgroundResource(R.drawable.page_indicator);
			}
		}
	}
	
	PageChangeListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
