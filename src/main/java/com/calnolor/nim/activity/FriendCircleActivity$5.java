package com.calnolor.nim.activity;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.calnolor.nim.R;

/**
 * Tracks the current emoji page and highlights its indicator dot.
 */
class FriendCircleActivity$5 implements ViewPager.OnPageChangeListener {
	final FriendCircleActivity activity;
	FriendCircleActivity$5(
	 	FriendCircleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// currentPage is read by the grid click listeners to skip the unused cells on page 3.
		activity.currentPage = arg0;
		// Assumes exactly four pages and four entries in pageIndicators.
		for (int i = 0; i < 4; i++) {
			if (arg0 == i) {
				((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(R.drawable.indicator_selected);
			} else {
				((ImageView) activity.pageIndicators.get(i)).setBackgroundResource(R.drawable.indicator_default);
			}
		}
	}
}
