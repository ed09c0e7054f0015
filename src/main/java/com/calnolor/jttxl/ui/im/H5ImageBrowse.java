/*
 * Tracks an image pager's position and shows a "current / total" label. It also dismisses its
 * popup when the cancel view is clicked. The inner adapter takes its page count from imageUrls but
 * its page views from imageViews, so the two lists are used by matching index.
 */
package com.calnolor.jttxl.ui.im;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnolor.jttxl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片查看器
 * 
 */
public class H5ImageBrowse implements ViewPager.OnPageChangeListener,
		View.OnClickListener {
	// 图片URL
	private List<String> imageUrls = new ArrayList<String>();
	/**
	 * Holds the page view for each URL at the same index; the adapter adds, returns and removes
	 * these exact instances.
	 */
	private List<View> imageViews = new ArrayList<View>();
	// 图片位置
	private int currentIndex = 0;
	// 用来显示图片数量
	private TextView pageNumberText;
	
	private PopupWindow popupWindow;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		updatePageNumber(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The count comes from imageUrls, so imageViews needs an entry for every position below that
	 * size.
	 */
	class MyPagerAdater extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// the key object.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position));
			return imageViews.get(position);
		}
	}

	/**
	 * 更新页号
	 * 
	 * @param position
	 */
	private void updatePageNumber(int position) {
		if (pageNumberText != null) {
			// The label is 1-based: position 0 with five URLs gives "1 / 5". When no label view is
			// set, nothing is shown.
			pageNumberText.setText((position + 1) + " / " + imageUrls.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_cancel:
			// popupWindow may not have been set when a click reaches this listener.
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}
}
