/*
 * ViewPager whose swiping can be switched off through the public scrollEnabled field. Touch events
 * are also refused while it shows item 0 with no children.
 */
package com.calnolor.jttxl.util.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OnOffViewPager extends ViewPager {
	public boolean scrollEnabled = true;

	public OnOffViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OnOffViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// && binds tighter than ||, so this reads: disabled, or on item 0 with no children.
		if (!this.scrollEnabled || getCurrentItem() == 0
				&& getChildCount() == 0) {
			return false;
		}

		// An IndexOutOfBoundsException thrown by the pager's own handling is swallowed, and the
		// event is reported as not consumed.
		try {
			return super.onTouchEvent(event);
		} catch (IndexOutOfBoundsException e) {
		}

		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!this.scrollEnabled || getCurrentItem() == 0
				&& getChildCount() == 0) {
			return false;
		}

		return super.onInterceptTouchEvent(event);
	}
}
