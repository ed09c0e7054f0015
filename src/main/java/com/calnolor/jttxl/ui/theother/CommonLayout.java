package com.calnolor.jttxl.ui.theother;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * 弹屏样式选择里的一页：装入一个样式的预览布局
 */
public class CommonLayout extends FrameLayout {

	/**
	 * The layout is attached to this frame as its only child.
	 */
	public CommonLayout(Context context, int layoutRes) {
		super(context);
		// attachToRoot is true, so the preview becomes a child of this FrameLayout.
		LayoutInflater.from(context).inflate(layoutRes, this, true);
	}
}
