package com.zentezo.yellowpage.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zentezo.yellowpage.logging.UsageLogger;
import com.zentezo.yellowpage.utils.BrowserHandle;
import com.zentezo.yellowpage.utils.JavaScriptInterface;
import com.zentezo.yellowpage.view.CenterToast;
import com.zentezo.yellowpage.view.CustomActionBar;

/**
 * H5服务页面：WebView加载服务地址，页面通过JavaScriptInterface调用BrowserHandle(拨号、联系人、定位、选城市等)
 * <p>
 * extras：title 标题，url 地址，urltype 0服务/1活动/2号码页，serviceId、pageId、lastPage 统计用
 */
public class H5Activity extends CustomActionBarActivity {

	/** 页面脚本中的接口对象名 */
	public static final String JS_INTERFACE_NAME = "contactInteraction";

	private WebView webView;
	private ProgressBar progressBar;
	private BrowserHandle browserHandle;

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_h5_common_layout);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		final String url = intent.getStringExtra("url");
		int urlType = intent.getIntExtra("urltype", 0);
		String lastPage = intent.getStringExtra("lastPage");
		// For logging: number pages (urltype 2) report pageId, and every other type reports
		// serviceId.
		String pageId = urlType == 2 ? intent.getStringExtra("pageId") : intent.getStringExtra("serviceId");

		CustomActionBar actionBar = getCustomActionBar();
		// An empty title leaves the bar's default title in place.
		if (!TextUtils.isEmpty(title)) {
			actionBar.setTextTitle(title);
		}
		actionBar.setBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.wv_h5);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				String host = Uri.parse(u).getHost();
				// Links on the same host as the starting url load in this WebView. Links on other
				// hosts, or with no host (such as tel:), go to an external app. If no app can
				// handle the link, the tap is ignored.
				if (host != null && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
					view.loadUrl(u);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
					} catch (ActivityNotFoundException e) {
						// 无可处理该地址的应用
					}
				}
				// Always returning true means the WebView never loads a URL on its own; every
				// navigation goes through this method.
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					// The bar hides at 100 and reappears when the next page starts loading.
					progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
			}
		});
		browserHandle = new BrowserHandle(this, webView);
		// The page reaches BrowserHandle through the contactInteraction object; requests are
		// forwarded to browserHandle.handler.
		webView.addJavascriptInterface(new JavaScriptInterface(browserHandle.handler), JS_INTERFACE_NAME);

		// Logged before the url check, so launches with an empty url are counted as well.
		UsageLogger.logLoaded("servicepage", pageId, lastPage, null);

		if (TextUtils.isEmpty(url)) {
			CenterToast.getInstance(this).showToast("页面地址为空");
			finish();
			return;
		}
		webView.loadUrl(url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1011 is the contact picker and 1012 is ChooseCityActivity. On any other result code,
		// null data is passed so the handler can report cancellation.
		if (requestCode == 1011) {
			// 选择联系人
			browserHandle.onContactPicked(resultCode == RESULT_OK ? data : null, webView);
		} else if (requestCode == 1012) {
			// 选择城市(ChooseCityActivity以1002返回)
			browserHandle.onCityChosen(resultCode == ChooseCityActivity.RESULT_CITY_CHOSEN ? data : null, webView);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		browserHandle.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history and leaves the page only when there is
		// none.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (browserHandle != null) {
			// Location is stopped before the WebView is destroyed, so no location result is
			// delivered to a destroyed view.
			browserHandle.stopLocation();
		}
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}
}
