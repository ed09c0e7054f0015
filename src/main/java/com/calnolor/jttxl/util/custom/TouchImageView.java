package com.calnolor.jttxl.util.custom;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * 可双指缩放、拖动的图片（PhotoView）。放大时 ExtendedViewPager 先让图片左右平移，移到边缘才翻页。
 */
public class TouchImageView extends PhotoView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 放大后还能否往 direction 方向平移（direction > 0 看右边缘，< 0 看左边缘）
	 */
	public boolean canPanHorizontally(int direction) {
		// With no image, or at minimum scale, there is nothing to pan, so the pager is free to
		// turn the page.
		if (getDrawable() == null || getScale() <= getMinimumScale()) {
			return false;
		}
		android.graphics.RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		if (direction > 0) {
			// The one-pixel slack keeps rounding in the display rect from counting as room left to
			// pan.
			return rect.right > getWidth() + 1;
		}
		return rect.left < -1;
	}
}
