/*
 * Loads a notice URL in a JavaScript-enabled WebView behind a spinning loading image and races
 * that load against a one-shot ten-second timer. The timer task runs off the main thread, so it
 * only posts a message to timeoutHandler. It posts 0 if the page has not finished, which opens
 * NoticeLoadingFailActivity with the same URL, and 1 if it has, which cancels the timer.
 * onPageFinished reveals the page, sets pageFinished and cancels the timer, and onDestroy cancels
 * it and drops any queued messages.
 */
package com.calnolor.nim.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.nim.utily.ResolutionUtily;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NoticeWebActivity extends BaseActivity {
	WebView webView;
	/**
	 * Set only by onPageFinished and read by the timer task to choose which message it posts.
	 */
	boolean pageFinished = false;
	private LinearLayout headerLayout;
	private TextView closeButton;
	LinearLayout loadingLayout;
	ImageView loadingImage;
	/**
	 * Used for the single timeout below; after cancel a java.util.Timer accepts no further tasks.
	 */
	final Timer timeoutTimer = new Timer();
	private TimerTask timeoutTask;
	/**
	 * Static, so the URL last received by any instance is the one the handler passes on.
	 */
	static String noticeUrl;

	@SuppressLint("HandlerLeak")
	Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 means ten seconds passed before the page finished; this screen is not
			// finished, so it stays beneath the fail screen.
			if (msg.what == 0) {
				Intent intent = new Intent(NoticeWebActivity.this,
						NoticeLoadingFailActivity.class);
				intent.putExtra("notice_url", noticeUrl);
				startActivity(intent);
			} else {
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_web);

		noticeUrl = getIntent().getStringExtra("notice_url");

		// 页面加载超时设置为10s
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				if (pageFinished) {
					message.what = 1;
				} else {
					message.what = 0;
				}
				timeoutHandler.sendMessage(message);
			}
		};
		// 10 * 1000 ms is ten seconds, and schedule with only a delay runs the task once.
		timeoutTimer.schedule(timeoutTask, 10 * 1000);
		
		headerLayout = (LinearLayout) findViewById(R.id.header_layout);
		int header_height = getResources().getDimensionPixelSize(R.dimen.header_height);
		header_height = ResolutionUtily.scaleSize(this, header_height);
		headerLayout.getLayoutParams().height = header_height;
		closeButton = (TextView) findViewById(R.id.notice_ok_button);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});

		loadingLayout = (LinearLayout) findViewById(R.id.notice_loading_layout);
		loadingImage = (ImageView) findViewById(R.id.notice_load_image);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
		loadingImage.setAnimation(animation);

		webView = (WebView) findViewById(R.id.notice_web);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(noticeUrl);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loadingImage.clearAnimation();
				loadingLayout.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
				pageFinished = true;
				// Cancelling drops the pending timeout, so a page that finished in time never
				// leads to the fail screen.
				if (timeoutTimer != null) {
					timeoutTimer.cancel();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back walks the WebView history first and finishes only when there is none; the event is
		// consumed either way, while other keys return false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();

			} else {
				finish();
			}
			result = true;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer and removing queued handler messages keeps a late timeout from
		// opening the fail screen after this one is gone.
		timeoutTimer.cancel();
		timeoutHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onPostExecute(int requestCode, Map<String, Object> resultMap) {

	}
}
