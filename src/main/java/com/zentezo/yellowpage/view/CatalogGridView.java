/*
 * Grid that ignores drag gestures and measures tall enough to show every row, so it can sit inside
 * a scrolling parent.
 */
package com.zentezo.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class CatalogGridView extends GridView {

	public CatalogGridView(Context arg0) {
		super(arg0);
	}

	public CatalogGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CatalogGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Move events are consumed without dispatch, so the grid never scrolls itself.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) return true;
			return super.dispatchTouchEvent(ev);
	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's 30 size bits, so
		// AT_MOST lets every row be measured.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);

		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
