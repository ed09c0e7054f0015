package com.calnolor.jttxl.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;

/**
 * 企业管理的“更多”设置页（管理入口页打开）
 */
public class ManageSetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_set);
		// The title bar is set up before its title text is filled in.
		new TitleBar().init(this);
		((TextView) findViewById(R.id.title)).setText("更多设置");
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back button only closes this page.
				finish();
			}
		});
	}
}
