/*
 * Shows a retry screen for a notice page that did not load, keeping the notice_url extra it was
 * started with; its button starts NoticeWebActivity again with that same URL and then closes this
 * screen.
 */
package com.calnolor.nim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Map;

public class NoticeLoadingFailActivity extends BaseActivity {
	private Button openButton;
	static String noticeUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_loadingfail);
		noticeUrl = getIntent().getStringExtra("notice_url");
		openButton = (Button) findViewById(R.id.notice_loadingfail_open_button);
		openButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(NoticeLoadingFailActivity.this,
						NoticeWebActivity.class);
				intent.putExtra("notice_url", noticeUrl);
				startActivity(intent);
				// Finishing here takes the retry screen off the back stack, so leaving the
				// reopened page does not return to it.
				finish();
			}

		});
		
	}

	@Override
	public void onPostExecute(int requestCode, Map<String, Object> resultMap) {

	}

}
