/*
 * Shows one bulletin's detail page inside the base browser screen. On start it reads the bulletin
 * id, app name and file name from the intent, asks the web listener for the page URL and loads it.
 * When the base class reports the page loaded, it records the read through the listener, keeps the
 * returned count text and injects an asset script that can read that text through the
 * "recordlistener" JavaScript bridge. Retry asks the listener for bulletin info, and the returned
 * flag decides between showing retry, loading a URL or rendering raw HTML.
 */
package com.bramero.library_tbs.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebListener;
import com.bramero.library_tbs.webutil.WebStringUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BulletinDetailBrowserActivity extends BaseBrowserActivity {
	String ggID = "";
	String fileName = "";
	
	String countInfo = "";
	
	Context ctx = this;

	@Override
	protected void reTry() {
		getInterfaceInfo();
	}
	
	@Override
	protected void onStartedMethod() {
		detail_title.setText("公告详情");
		ll_more.setVisibility(View.INVISIBLE);

		ggID = getIntent().getStringExtra("id");
		app_name = getIntent().getStringExtra("app_name");

		fileName = getIntent().getStringExtra("fileName");

		// Registered before the first load, so the page can call recordlistener.getRecord().
		webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");
		String url = "";
		url = webListener.getAppInfoString(WebListener.Module_Get_GG_Url
                , activity
                , ggID
		);
		webView.loadUrl(url);
		// For the Shandong check, both client overrides reset the toolbar title after a page title
		// arrives or a page finishes, so the page's own title never replaces it.
		if(WebStringUtils.isShandong(this)){
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					detail_title.setText("公告详情");
				}
			});
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					detail_title.setText("公告详情");
				}
			});
		}
	}

	@Override
	protected void onPageFinishMethed() {
		super.onPageFinishMethed();
	}

	// 注入计数脚本
	private void addCountClickListener() {
		try {
			// The asset text is passed straight to loadUrl, so it runs only as a javascript: URL.
			// Nothing happens if it is empty or the WebView is null, and exceptions are printed
			// and swallowed.
			String recordlistener = getFromAssets("countload.js");
			if (!TextUtils.isEmpty(recordlistener) && webView != null) {
				webView.loadUrl(recordlistener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setLastReadNum() {
		super.setLastReadNum();

		webListener.getAppInfoNeedCallBack(WebListener.Module_SetReadNum
                , activity
                , new WebCallback() {

            @Override
            public void willWork(Object object) {
                // Casts the result to String. countInfo is stored before the script is injected,
                // so getRecord already returns it when the script asks.
                countInfo = (String) object;
                addCountClickListener();
            }
        }
                , ggID);
	}
	
	private void getInterfaceInfo() {
		full_ll.setVisibility(View.VISIBLE);
		retry_btn.setVisibility(View.GONE);
		webListener.getAppInfoNeedFlagCallBack(WebListener.Module_GetGGInfo
                , activity
                , new WebFlagCallback() {


            @Override
            public void willWork(int type, Object object) {
                // Flag 1 shows retry. Flag 2 carries a URL and flag 3 carries HTML, both routed
                // through mHandler to the thread it was created on. Flag 4 carries a message shown
                // as a toast, and then retry is shown.
                if (type == 1) {
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                } else if (type == 2) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = (String) object;
                    mHandler.sendMessage(msg);
                } else if (type == 3) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = (String) object;
                    mHandler.sendMessage(msg);
                } else if (type == 4) {
                    BulletinDetailBrowserActivity.this.showToast((String) object);
                    full_ll.setVisibility(View.VISIBLE);
                    retry_btn.setVisibility(View.VISIBLE);
                }
            }
        }
                , ggID);
	}
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Concatenating with "" turns a null obj into the text "null" instead of throwing.
				webView.loadUrl("" + msg.obj);
				break;
			case 1:
				// Loaded with a null base URL so the HTML is taken as-is. The charset is given as
				// the encoding argument.
				webView.loadDataWithBaseURL(null, "" + msg.obj, "text/html", "UTF-8", null);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void webViewLoaded() {
		super.webViewLoaded();
		// The read count is set only after the page has loaded, and then the full-screen loading
		// layer is hidden.
		setLastReadNum();
		full_ll.setVisibility(View.GONE);
	}

	class JSGetRecord{
		@JavascriptInterface
		public String getRecord()
		{
            // Returns "" until the read-count callback fills it.
            return countInfo;
		}
	}
}
