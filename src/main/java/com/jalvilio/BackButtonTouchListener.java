/*
 * Touch handler for a page's back button: pressing brings the title view to the front and sets the
 * pressed color, and lifting the finger runs the page's go-back script in its WebView and restores
 * the normal color.
 */
package com.jalvilio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvilio.view.WebViewPage;

/**
 * 返回按钮触点监听器
 */
public final class BackButtonTouchListener implements View.OnTouchListener {
	private WebViewPage page;
	private final LinearLayout backButton;

	/**
	 * 构造-初始化
	 * 
	 * @param page
	 *            按钮所属页面
	 * @param backButton
	 *            返回按钮
	 */
	public BackButtonTouchListener(WebViewPage page, LinearLayout backButton) {
		this.page = page;
		this.backButton = backButton;
	}

	/**
	 * 触摸变色
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index, so multi-touch variants of DOWN and UP still match
		// these cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			page.titleView.bringToFront();
			backButton.setBackgroundColor(0xff22282a);
			break;
		// 手指松开
		case MotionEvent.ACTION_UP:
			page.webView.loadUrl("javascript:" + page.goBackUrl);
			backButton.setBackgroundColor(0xff1a2123);
			break;
		}
		return true;
	}
}
