/*
 * Account and security menu where back closes the screen, the change-password row opens
 * RevisePasswordActivity and the gestures row opens GesturesSetActivity.
 */
package com.calnolor.jttxl.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;

public class AccountAndSecurityActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_and_security);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.more_change_password_rl).setOnClickListener(this);// 修改密码
		findViewById(R.id.more_gestures_rl).setOnClickListener(this);// 手势
		findViewById(R.id.more_back_btn).setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		// One Intent serves both navigation branches; each branch sets its own target class before
		// starting it.
		Intent i = new Intent();
		switch (id) {
			case R.id.more_back_btn:
				finish();
				break;
			case R.id.more_change_password_rl:// 修改密码
				i.setClass(this, RevisePasswordActivity.class);
				startActivity(i);
				break;
			case R.id.more_gestures_rl:// 手势
				i.setClass(this, GesturesSetActivity.class);
				startActivity(i);
				break;
			default:
				break;
		}
	}

}
