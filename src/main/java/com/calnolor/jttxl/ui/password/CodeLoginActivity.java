/*
 * Phone-number screen for logging in by SMS code, reusing the fields and layout of
 * VerifyPhoneNumActivity. Next checks for an empty number, a valid format and the network, then
 * opens SmsCodeActivity with type "1" under request 1000. When that returns result 1001 with data,
 * the data is forwarded as result 1003 and this screen finishes, so a caller that used
 * startCodeLogin (request 1002) receives it.
 */
package com.calnolor.jttxl.ui.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.util.UIHelper;

public class CodeLoginActivity extends VerifyPhoneNumActivity {

	public static String EXTRA_TEL_NUM = "tel_num";

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Prefills the number passed by startCodeLogin; a missing extra leaves the field empty.
		phoneEdit.setText(getIntent().getStringExtra(EXTRA_TEL_NUM));
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (phoneEdit.getText().toString().equals("")) {
					showAlertDialog("请输入手机号码");
					return;
				}
				if (!UIHelper.isValidPhoneNumber(phoneEdit.getText()
						.toString())) {
					showAlertDialog("手机号码格式不正确，请重新输入");
					return;
				}
				if (!EyouthTools.getInstance().isNetworkAvailable(CodeLoginActivity.this)) {
					showAlertDialog("连接异常，请检查网络！");
					return;
				}
				Intent intent = new Intent(CodeLoginActivity.this, SmsCodeActivity.class);
				intent.putExtra("telNum", phoneEdit.getText()
						.toString());
				intent.putExtra("type", "1");
				startActivityForResult(intent, 1000);
			}

		});
		// Hides the protocol row inherited from the parent layout, which this login flow does not
		// use.
		findViewById(R.id.vwt_protocol_ll).setVisibility(View.GONE);
	}

	/**
	 * The context must be an Activity because of the cast below, since the result has to come back
	 * to it.
	 */
	public static void startCodeLogin(Context context,String mobile){
		Intent intent = new Intent(context,CodeLoginActivity.class);
		intent.putExtra("flag", "login");
		intent.putExtra(CodeLoginActivity.EXTRA_TEL_NUM, mobile);
		((Activity)context).startActivityForResult(intent, 1002);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match and data must be present; any other result leaves this screen
		// open.
		if (data != null &&
				requestCode == 1000 && resultCode == 1001
			) {
			setResult(1003,data);
			finish();
		}
	}
}
