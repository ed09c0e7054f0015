package com.calnolor.jttxl.ui.theother;

import android.os.Bundle;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.password.VerifyCodeActivity;

/**
 * 修改登录密码：即验证码改密码的界面（VerifyCodeActivity，type "0"），号码为当前登录号码
 */
public class RevisePasswordActivity extends VerifyCodeActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are set before super.onCreate so VerifyCodeActivity reads them during its own
		// setup.
		getIntent().putExtra("phone_num", LoginUtil.getCurrentUserName());
		getIntent().putExtra("type", "0");
		super.onCreate(savedInstanceState);
	}
}
