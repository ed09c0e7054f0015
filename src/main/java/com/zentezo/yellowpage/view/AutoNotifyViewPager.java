package com.zentezo.yellowpage.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 宫格轮播用的ViewPager
 */
public class AutoNotifyViewPager extends ViewPager {

	/**
	 * 页面变化监听
	 */
	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	/**
	 * This adds nothing to ViewPager. The two-argument constructor is the one XML inflation calls.
	 */
	public AutoNotifyViewPager(Context context) {
		super(context);
	}

	public AutoNotifyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
