package com.jalvilio.sys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.jalvilio.CallbackRegistry;
import com.jalvilio.CameraPlugin;

/**
 * 混合容器页面基类：全屏WebView，页面脚本通过接口对象(JS_INTERFACE_NAME)调用WebPlugin；
 * 拍照(100)、摄像(101)、相册(103)的结果交给CameraPlugin
 */
public class BasicWebViewActivity extends Activity {

	/** 页面脚本中的接口对象名 */
	public static final String JS_INTERFACE_NAME = "sshion";

	public WebView webView;
	/** 页面已加载完成 */
	public boolean loadFinished = false;
	protected WebPlugin webPlugin;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		webView = new WebView(this);
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				// Reset at each page start so loadFinished only describes the page currently
				// loading.
				loadFinished = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadFinished = true;
			}
		});
		webPlugin = new WebPlugin(this, this, webView, getClass().getSimpleName());
		// Page scripts reach webPlugin under the name JS_INTERFACE_NAME.
		webView.addJavascriptInterface(webPlugin, JS_INTERFACE_NAME);
	}

	/**
	 * 注册网络变化监听，子类实现
	 */
	public void registerNetworkReceiver() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled photo, video or album pick clears awaitingResult and reports error 0 to any
		// pending callback. Other request codes are ignored.
		if (resultCode != RESULT_OK) {
			if (requestCode == 100 || requestCode == 101 || requestCode == 103) {
				CameraPlugin.awaitingResult = false;
				if (CameraPlugin.pendingCallback != null) {
					CameraPlugin.pendingCallback.sendResult("error", "0");
				}
			}
			return;
		}
		if (requestCode == 100) {
			CameraPlugin.onPhotoTaken(this);
		} else if (requestCode == 101) {
			CameraPlugin.onVideoRecorded(this);
		} else if (requestCode == 103) {
			CameraPlugin.handleAlbumResult(data, this);
		}
	}

	@Override
	public void onBackPressed() {
		// A back callback registered by the page takes precedence over WebView history and over
		// closing the activity.
		if (CallbackRegistry.fire("back", "1")) {
			return;
		}
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			// The WebView is destroyed before super.onDestroy.
			webView.destroy();
		}
		super.onDestroy();
	}
}
