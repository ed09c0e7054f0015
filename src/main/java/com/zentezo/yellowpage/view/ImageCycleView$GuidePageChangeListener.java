package com.zentezo.yellowpage.view;

import android.support.v4.view.ViewPager;

import com.zentezo.yellowpage.main.R;

/**
 * Drives the dot highlight and keeps auto-scroll running after each scroll.
 */
final class ImageCycleView$GuidePageChangeListener implements
		ViewPager.OnPageChangeListener {

	final ImageCycleView cycleView;
	ImageCycleView$GuidePageChangeListener(ImageCycleView cycleView){
		this.cycleView = cycleView;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		// Every time a scroll settles, including the automatic ones, the next 5 s step is
		// scheduled. This is what keeps the cycle going.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			cycleView.startAutoScroll();
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageSelected(int position) {
		// Dots are indexed by page position. The focused dot uses the ads-specific drawable; the
		// others use the shared blur drawable.
		cycleView.dots[position]
				.setBackgroundResource(R.drawable.asp_yp_ads_dot_focus);
		for (int i = 0; i < cycleView.dots.length; i++) {
			if (position != i) {
				cycleView.dots[i].setBackgroundResource(R.drawable.asp_yp_dot_blur);
			}
		}

	}
}
