/*
 * ViewPager that lets a TouchImageView child take a horizontal drag while the image can still pan,
 * before the pager changes page.
 */
package com.calnolor.jttxl.util.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ExtendedViewPager extends ViewPager {
	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * dx is negated before asking the image whether it can pan. A true result makes the pager
	 * leave the drag to the child, and other views use the default check.
	 */
	@Override
	protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
		if( view instanceof TouchImageView)
			return ((TouchImageView) view).canPanHorizontally(-dx);
		else
			return super.canScroll(view, checkV, dx, x, y);
	}
}
