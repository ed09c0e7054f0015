/*
 * Touch handler for an icon button in a title bar: pressing recolors the whole title bar, and
 * lifting the finger runs the button's script in the page's WebView and restores the bar color.
 */
package com.jalvilio;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvilio.view.WebImageButton;
import com.jalvilio.view.WebViewPage;

/**
 * 图标菜单按钮触摸监听器
 */
public final class ImageButtonTouchListener implements View.OnTouchListener {
	private final RelativeLayout titleBar;
	private final WebViewPage page;
	private final String script;

	/**
	 * 构造-初始化
	 * 
	 * @param imageButton
	 *            按钮
	 * @param titleBar
	 *            按钮所属标题条
	 * @param page
	 *            按钮所属页面
	 * @param script
	 *            按钮所执行的脚本
	 */
	public ImageButtonTouchListener(WebImageButton imageButton, RelativeLayout titleBar, WebViewPage page, String script) {
		this.titleBar = titleBar;
		this.page = page;
		this.script = script;
	}

	/**
	 * 触摸变色
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Other actions, such as MOVE, change nothing.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			titleBar.setBackgroundColor(0xff22282a);
			break;
		// 手指松开
		case MotionEvent.ACTION_UP:
			page.webView.loadUrl("javascript:" + script);
			titleBar.setBackgroundColor(0xff1a2123);
			break;
		}
		// Returning true consumes the gesture, which Android requires for this view to receive the
		// later UP event.
		return true;
	}
}
