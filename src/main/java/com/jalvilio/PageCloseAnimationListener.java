/*
 * Keeps the page busy during its close animation, then detaches it from its layout and drops it
 * from the global stack and map.
 */
package com.jalvilio;

import android.view.animation.Animation;

import com.jalvilio.sys.util.Globals;
import com.jalvilio.view.WebViewPage;

/**
 * 页面关闭动画监听器
 */
public final class PageCloseAnimationListener implements Animation.AnimationListener {
	private WebViewPage page;

	/**
	 * 构造-初始化
	 * 
	 * @param page
	 *            要关闭的页面
	 */
	public PageCloseAnimationListener(WebViewPage page) {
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
		this.page.isBusy = false;

		WebViewPage page = this.page;
		page.webView.removeAllViews();
		page.parentLayout.removeView(page);

		// The stack and the map are both updated under one lock on pageStack.
		synchronized (Globals.pageStack) {
			// Walking backward lets remove(i) run without skipping the next entry, and it removes
			// every stack entry with the same pageId.
			for (int i = Globals.pageStack.size() - 1; i >= 0; --i) {
				if (((WebViewPage) Globals.pageStack.get(i)).pageId.equals(page.pageId)) {
					Globals.pageStack.remove(i);
				}
			}
			Globals.pageMap.remove(page.pageId);
		}
	}
}
