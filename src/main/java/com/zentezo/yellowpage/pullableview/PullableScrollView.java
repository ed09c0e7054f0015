package com.zentezo.yellowpage.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView：滚动到顶部时可下拉，到底部时可上拉
 */
public class PullableScrollView extends ScrollView implements Pullable {

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// Pull-down is allowed only at exactly the top.
		return getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		// With no child the view counts as at the bottom. Content shorter than the view makes the
		// right side negative, so it is always at the bottom.
		return getChildCount() == 0
				|| getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}
}
