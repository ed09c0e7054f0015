package com.calnolor.jttxl.ui.theother;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.TitleBar;
import com.calnolor.jttxl.phonestate.PhoneAboutService;

/**
 * 来电弹屏设置：来电名片开关（PhoneAboutService.enabled），以及选择弹屏样式（ChoiceThemeActivity）
 */
public class TanpingSetActivity extends Activity implements View.OnClickListener {

	private CheckBox enableBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tanping_set);
		new TitleBar().init(this);
		((TextView) findViewById(R.id.title)).setText("来电弹屏");
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.tanping_theme_rl).setOnClickListener(this);
		enableBox = (CheckBox) findViewById(R.id.tanping_enable_cb);
		// The checkbox reflects the static switch in PhoneAboutService.
		enableBox.setChecked(PhoneAboutService.enabled);
		enableBox.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back_btn) {
			finish();
		} else if (id == R.id.tanping_enable_cb) {
			// The click has already toggled the checkbox. Its state is written straight to the
			// static field, which lives only as long as the process.
			PhoneAboutService.enabled = enableBox.isChecked();
		} else if (id == R.id.tanping_theme_rl) {
			startActivity(new Intent(this, ChoiceThemeActivity.class));
		}
	}
}
