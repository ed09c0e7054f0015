package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.VWeChatApplication;

/**
 * 桌面悬浮图标开关（WakeMainService 按此显示悬浮图标）
 */
public class FloatWindowActivity extends Activity implements View.OnClickListener {

	private CheckBox floatBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_float_window);
		new TitleBar().init(this);
		((TextView) findViewById(R.id.title)).setText("悬浮图标");
		findViewById(R.id.back_btn).setOnClickListener(this);
		floatBox = (CheckBox) findViewById(R.id.float_window_cb);
		// The checkbox shows the saved preference, not a default.
		floatBox.setChecked(VWeChatApplication.getInstance().getPreferenceUtil().isFloatWindow());
		floatBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.float_window_cb) {
			// A click has already toggled the checkbox, so its new state is saved at once. Nothing
			// is confirmed or undone.
			VWeChatApplication.getInstance().getPreferenceUtil().setFloatWindow(floatBox.isChecked());
		}
	}
}
