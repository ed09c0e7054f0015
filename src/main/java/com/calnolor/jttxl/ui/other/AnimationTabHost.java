package com.calnolor.jttxl.ui.other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * 切换标签时内容左右滑动的 TabHost：往右边的标签切换时新内容从右侧滑入，反之从左侧滑入
 */
public class AnimationTabHost extends TabHost {

	private static final long DURATION = 250;

	private boolean openAnimation;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否开启切换动画
	 */
	public void setOpenAnimation(boolean openAnimation) {
		this.openAnimation = openAnimation;
	}

	public boolean isOpenAnimation() {
		return openAnimation;
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before super.setCurrentTab changes it.
		int previous = getCurrentTab();
		super.setCurrentTab(index);
		// No slide when animation is off, on the first tab set (previous is -1), for the same tab,
		// or for an index past the tab count.
		if (!openAnimation || previous < 0 || previous == index || getTabWidget() == null
				|| index >= getTabWidget().getTabCount()) {
			return;
		}
		View content = getCurrentView();
		if (content == null) {
			return;
		}
		// Moving right starts one parent width to the right: tab 0 to tab 2 starts at 1f. Moving
		// left starts from the left.
		float from = index > previous ? 1f : -1f;
		Animation in = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, from, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
		in.setDuration(DURATION);
		content.startAnimation(in);
	}
}
