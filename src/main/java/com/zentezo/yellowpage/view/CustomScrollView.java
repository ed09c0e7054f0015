/*
 * Scroll view that takes over a touch stream only when the motion is mainly vertical, leaving
 * horizontal swipes to its children.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private GestureDetector gestureDetector;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Because && short-circuits, the detector sees only the events that ScrollView itself
		// would intercept.
		return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new YScrollDetector(this));
		setFadingEdgeLength(0);
	}

	static class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

		private final CustomScrollView scrollView;

		YScrollDetector(CustomScrollView scrollView) {
			this.scrollView = scrollView;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX 5 with distanceY 12 counts as vertical, so interception is allowed.
			return Math.abs(distanceY) > Math.abs(distanceX);
		}
	}
}
