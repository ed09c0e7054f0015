/*
 * ListView that measures to the full height of all its rows.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 自定义的listview，自适应其内容需要的显示高度
 *
 */

public class MyCommentListView extends ListView {

	public MyCommentListView(Context context) {
		super(context);
	}

	public MyCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits, and AT_MOST
		// with that size lets the list report its whole content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
