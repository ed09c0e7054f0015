/*
 * A LinearLayout that can be inflated from XML and whose touch interception defers entirely to
 * LinearLayout.
 */
package com.calnolor.jttxl.ui.address;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SlidingLinearLayout extends LinearLayout {

	public SlidingLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the superclass decision unchanged, so children get touch events just as in a plain
	 * LinearLayout.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);

	}
}
