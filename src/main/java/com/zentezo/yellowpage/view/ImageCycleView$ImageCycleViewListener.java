package com.zentezo.yellowpage.view;

import android.view.View;

import com.zentezo.yellowpage.entity.ADsEntity;

/**
 * Callback for taps on a banner image.
 */
public interface ImageCycleView$ImageCycleViewListener {

	/**
	 * 单击图片事件
	 */
	public void onItemClick(ADsEntity advertisement, int position,
			View imageView);
}
