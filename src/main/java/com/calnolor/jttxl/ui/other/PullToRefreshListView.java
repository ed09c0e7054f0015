package com.calnolor.jttxl.ui.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新列表：与 ui.im.util 的 PullToRefreshListView 相同
 */
public class PullToRefreshListView extends com.calnolor.jttxl.ui.im.util.PullToRefreshListView {

	/**
	 * Adds nothing; the three constructors only pass through to the superclass.
	 */
	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
