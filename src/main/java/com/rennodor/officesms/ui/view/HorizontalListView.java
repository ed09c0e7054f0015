package com.rennodor.officesms.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向列表：与慧议的HorizontalListView相同
 */
public class HorizontalListView extends com.rennodor.anhui.huiyilibrary.view.util.view.HorizontalListView {

	/**
	 * Both constructors only forward; the two-argument one is the one used for XML inflation.
	 */
	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
