/*
 * Base screen that hosts two web views with shared settings, a JavaScript bridge and cleanup of
 * web data. onCreate calls initViews, which configures both views through setupWebView, so
 * subclasses must set progressEnabled before calling super.onCreate. Pages can call the bridge to
 * broadcast and post a MapsEventBus event. The Back key walks the first view's history before
 * closing, and teardown destroys that view, deletes the web databases and clears the download
 * cache on a worker thread.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.utils.RoyaUtils;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.workplatform.model.MapsEventBus;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class BaseWebViewActivity extends BaseActivity {

	protected TextView btnClose;

	protected TextView titleView;

	protected WebView webView;
	
	protected WebView secondWebView;
	
	protected ACache cache2;

	protected String title;
	protected String url = "";
	protected String appName = "";

	protected boolean progressEnabled;

	protected Button retryButton;
	private Button refreshButton;//刷新按钮

	protected LinearLayout moreLayout;//右上角的button

	LinearLayout notFoundLayout;//网络请求不到的时候显示的布局
	protected LinearLayout fullLayout;//全部界面

	private RelativeLayout webLineLayout;

	private LinearLayout progressLayout;//进度条
	
	private View customView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The flag is set before super.onCreate and setContentView so it applies when the window
		// content is created; setupWebView still puts each web view on a software layer.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_service_webview_temp);
		
		cache2=ACache.get(this);
		
		initViews();
	}
	
	void initViews(){
		btnClose = (TextView) findViewById(R.id.btn_close);
		btnClose.setVisibility(View.GONE);

		refreshButton = (Button) findViewById(R.id.login_refresh);

		notFoundLayout = (LinearLayout) findViewById(R.id.not_found);

		titleView = (TextView) findViewById(R.id.detail_title);
		titleView.setText("");

		webLineLayout = (RelativeLayout) findViewById(R.id.line_webview);

		moreLayout = (LinearLayout) findViewById(R.id.ll_more);
		moreLayout.setVisibility(View.GONE);

		fullLayout = (LinearLayout) findViewById(R.id.full_ll);
		fullLayout.setVisibility(View.VISIBLE);

		retryButton = (Button) findViewById(R.id.retry_btn);
		retryButton.setVisibility(View.GONE);

		progressLayout = (LinearLayout) findViewById(R.id.progressbar_ll);

		// Both web views are assigned here, and setupWebView uses them right after.
		webView = (WebView) findViewById(R.id.service_web);
		secondWebView =(WebView) findViewById(R.id.service_web1);
		// Before API 17 the platform web view registers a built-in bridge object under this name.
		// It is removed from both views here, and setupWebView removes it again on every version.
		if (android.os.Build.VERSION.SDK_INT < 17) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			secondWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		setupWebView(webView);
		setupWebView(secondWebView);
	}
	
	public void setupWebView(WebView webview)
	{
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webview.getSettings().setLoadsImagesAutomatically(false);
		}

		// progressLayout is shared by both views, so the first page to finish in either one hides
		// the bar. Without progressEnabled, no WebViewClient is set here.
		if (progressEnabled) {
			progressLayout.setVisibility(View.VISIBLE);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					if (progressLayout != null) {
						progressLayout.setVisibility(View.GONE);
					}
				}
			});
		}

		webview.getSettings().setSupportZoom(true);

		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webview.getSettings().setAppCacheEnabled(true);

		// 启用JS
		webview.getSettings().setJavaScriptEnabled(true);

		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webview.getSettings().setAllowFileAccess(true);

		webview.getSettings().setSaveFormData(true);
		// 启用自动加载图片
		webview.getSettings().setLoadsImagesAutomatically(true);

		webview.getSettings().setDefaultTextEncodingName("UTF-8");

		// Cached copies are used even when they have expired; the network is used only when
		// nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 按照缓存加载

		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setDatabaseEnabled(true);

		String ua = webview.getSettings().getUserAgentString();

		String version = AppUtils.getVersionName(VWeChatApplication.getContext());

		// Example: with version name 2.1, the agent string ends in '; VWT/2.1'.
		webview.getSettings().setUserAgentString(ua + "; VWT/" + version);

		webview.setDrawingCacheEnabled(true);

		webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Page scripts reach NativeJs as window.vwtNativeJs; from API 17 on, only its
		// @JavascriptInterface methods can be called.
		webview.addJavascriptInterface(new NativeJs(), "vwtNativeJs");

		webview.removeJavascriptInterface("searchBoxJavaBridge_");
		webview.removeJavascriptInterface("accessibility");
		webview.removeJavascriptInterface("accessibilityTraversal");
	}

	/**
	 * 关闭activity
	 * 
	 */
	protected void closeActivity() {
		destroyWebView(webView);
		clearWebDatabase(this);
		finish();
	}

	@Override
	protected void onDestroy() {
		webView.setVisibility(View.GONE);
		destroyWebView(webView);
		clearWebDatabase(this);

		// This runs off the main thread so clearing the download cache does not block the
		// activity's teardown.
		new Thread(new Runnable() {

			@Override
			public void run() {
				RoyaUtils.clearDownloadCache();
			}
		}).start();

		super.onDestroy();
	}

	/**
	 * 清除WebView数据库缓存
	 */
	public final void clearWebDatabase(Context context) {
		// The hard-coded path only gates the deletion: when webview.db is absent there, neither
		// database is deleted.
		String path = "/data/data/com.calnolor.jttxl/databases/" + "webview.db";
		File file = new File(path);
		if (file.exists()) {
			try {
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final static void destroyWebView(WebView wv) {
		wv.destroyDrawingCache();
		wv.removeAllViews();
		wv.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeatCount of 0 reacts only to the first event of a held key. Every other key returns
		// false without reaching the superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closeActivity();
				overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
			return true;
		}
		return false;
	}

	/**
	 * Page JavaScript calls its methods on the web view's own background thread, not on the main
	 * thread.
	 */
	class NativeJs {
		@JavascriptInterface
		public void gotoSubOrg(String id) {

			// An empty or null id is ignored. Otherwise a broadcast with type 2222 and a
			// MapsEventBus carrying the id reach listeners such as MapActivity's subscriber.
			if (!StringUtils.isEmpty(id)) {
				Intent intent = new Intent(
						"com.bramero.voipapp9");
				intent.putExtra("type", 2222);
				sendBroadcast(intent);
				EventBus.getDefault().post(new MapsEventBus(id));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseWebView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			titleView.setText(title);
			// setTextSize(float) takes scaled pixels. Any exception here, such as from a missing
			// title view, is swallowed.
			titleView.setTextSize(18.75f);
		}catch (Exception e){

		}

		
		webView.onResume();
		
	}

	/**
	 * 暂停WebView
	 */
	private void pauseWebView() {
		try {
			if (webView != null) {
				// Loading a blank page while finishing stops the current page before the view is
				// paused.
				if (isFinishing()) {
					webView.loadUrl("about:blank");
				}
				webView.onPause();
			}
		} catch (Exception e2) {

		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		
		// Both branches hide fullLayout and the retry button. Only when the network is available
		// is the app_name extra shown as the title, and onResume, which runs after onStart, then
		// sets the title view to title.
		if (!VWeChatApplication.getInstance().isNetworkAvailable()) {
			fullLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
		} else {
			fullLayout.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			appName = getIntent().getStringExtra("app_name");
			titleView.setText(appName);
		}
		
		
	}

	@Override
	public void onBackPressed() {
		// Default Back handling runs only when no custom view is set.
		if (customView == null) {
			super.onBackPressed(); 
		}
	}
}
