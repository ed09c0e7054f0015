package com.calnolor.jttxl.ui.other;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表（已选人员等）：与慧议的 HorizontalListView 相同
 */
public class HorizontalListView extends com.rennodor.anhui.huiyilibrary.view.util.view.HorizontalListView {

	/**
	 * Adds nothing; all behaviour comes from the superclass.
	 */
	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
