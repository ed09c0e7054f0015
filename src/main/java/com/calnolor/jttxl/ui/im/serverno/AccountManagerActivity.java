/*
 * Account management screen that only inflates its layout on creation and adds no behaviour of its
 * own.
 */
package com.calnolor.jttxl.ui.im.serverno;

import android.app.Activity;
import android.os.Bundle;

import com.calnolor.jttxl.R;

/**
 * @Description (账号管理界面)<p>
 */
public class AccountManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
	}

}
