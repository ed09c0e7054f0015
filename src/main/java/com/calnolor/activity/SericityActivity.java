package com.calnolor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 安全提醒：本应用在前台时被其他应用（extra "pkg"）盖住，提示用户注意界面劫持
 */
public class SericityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String pkg = getIntent().getStringExtra("pkg");
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		// 24 dp converted to pixels; at density 3.0 this is 72 px.
		int padding = (int) (24 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		// The package appears after a blank line, and is left out when the extra is missing.
		textView.setText("应用可能已被其他应用劫持，请注意防范敏感信息被盗的风险！"
				+ (pkg == null ? "" : "\n\n" + pkg));
		setContentView(textView);
	}
}
