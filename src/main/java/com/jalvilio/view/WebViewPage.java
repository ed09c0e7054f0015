package com.jalvilio.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

/**
 * 容器中的一页：标题栏加WebView，按pageId登记在Globals.pageMap/pageStack中
 */
public class WebViewPage extends RelativeLayout {

	/** 页面id */
	public String pageId;
	/** 打开页面的参数(title等) */
	public JSONObject pageParams = new JSONObject();
	/** 动画进行中 */
	public boolean isBusy = false;
	public WebView webView;
	/** 页面所在的布局 */
	public ViewGroup parentLayout;
	public View titleBar;
	public View titleView;
	/** 点返回时执行的脚本 */
	public String goBackUrl = "";

	/**
	 * Only the code constructor exists. Callers fill the fields afterwards; pageParams starts as
	 * an empty object rather than null.
	 */
	public WebViewPage(Context context) {
		super(context);
	}
}
