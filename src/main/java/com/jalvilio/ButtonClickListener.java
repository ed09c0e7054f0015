/*
 * Runs a fixed JavaScript snippet in the page's WebView each time the button is clicked.
 */
package com.jalvilio;

import android.view.View;

import com.jalvilio.view.WebViewPage;

/**
 * 按钮点击监听器
 */
public final class ButtonClickListener implements View.OnClickListener {
	private WebViewPage page;
	private final String script;

	/**
	 * 构造-初始化
	 * 
	 * @param page
	 *            按钮所属页面
	 * @param script
	 *            按钮所执行的脚本
	 */
	public ButtonClickListener(WebViewPage page, String script) {
		this.page = page;
		this.script = script;
	}

	/**
	 * 按钮点击时执行脚本
	 */
	@Override
	public final void onClick(View v) {
		// The "javascript:" prefix makes loadUrl evaluate the script in the current page instead
		// of navigating away.
		page.webView.loadUrl("javascript:" + script);
	}
}
