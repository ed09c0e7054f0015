package com.calnolor.jttxl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在可滚动列表里的列表：高度展开到全部内容，不自己滚动
 */
public class ScrollListviewDelete extends ListView {

	public ScrollListviewDelete(Context context) {
		super(context);
	}

	public ScrollListviewDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListviewDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size a MeasureSpec can hold makes ListView measure every row,
		// so it takes its full content height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
