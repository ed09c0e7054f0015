/*
 * Marks the page busy while its open animation runs and clears the flag when the animation ends.
 */
package com.jalvilio;

import android.view.View;
import android.view.animation.Animation;

import com.jalvilio.view.WebViewPage;

/**
 * 页面打开动画监听器
 */
public final class PageOpenAnimationListener implements Animation.AnimationListener {
	private WebViewPage page;

	/**
	 * 构造-初始化
	 * 
	 * @param page
	 *            打开的页面
	 */
	public PageOpenAnimationListener(WebViewPage page) {
		this.page = page;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		page.isBusy = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		page.isBusy = false;
		// Without a "title" key in pageParams the title bar is set to GONE, so it takes no layout
		// space.
		if (!page.pageParams.has("title")) {// 如果没有指定标题则隐藏标题栏
			page.titleBar.setVisibility(View.GONE);
		}
	}
}
