/*
 * Shows the screen where the user picks which kind of mail account to add, then routes to the
 * matching setup screen. onCreate inflates the layout, and initViews wires the top-bar buttons and
 * the two choice rows to the single onClick, which dispatches on the clicked view's ID. Either
 * choice starts the next activity and finishes this one, so pressing back from the next screen
 * does not return here.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.util.SharePreferenceUtil;

/**
 * 用户选择邮件类型界面
 */
public class MailBoundOtherActivity extends Activity implements View.OnClickListener {
	private Context context;
	private TextView titleText;
	private ImageView titleImage;
	private LinearLayout rightButton;
	private TextView updateText;
	private LinearLayout mail139Layout;
	private LinearLayout mailOtherLayout;
	private SharePreferenceUtil prefs;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mail_boundother_activity);
		context = this;
		initViews();
		initPrefs();
	}

	private void initPrefs() {
		prefs = new SharePreferenceUtil(MailBoundOtherActivity.this, "vwechat");
	}

	private void initViews() {
		titleText = ((TextView) this.findViewById(R.id.a_topbar_title_text));
		titleImage = (ImageView) findViewById(R.id.mail_title_img);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		updateText = (TextView) findViewById(R.id.ll_upadte_tv);
		mail139Layout = (LinearLayout) findViewById(R.id.mail_139);
		mailOtherLayout = (LinearLayout) findViewById(R.id.mail_other);
		mailOtherLayout.setOnClickListener(this);
		mail139Layout.setOnClickListener(this);

		// Adapts the top bar for this screen: hides the update label, sets the back image, and
		// sets the title at 18.75 sp, the default unit of setTextSize(float).
		updateText.setVisibility(View.GONE);
		titleImage.setImageResource(R.drawable.mail_back);
		titleText.setText("添加邮箱账号");
		titleText.setTextSize(18.75f);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		rightButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The right top-bar button is registered in initViews but has no case here, so its clicks
		// reach default and do nothing.
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
		case R.id.mail_title_img:
			finish();
			break;
		case R.id.mail_139:
			// Clears MailConfigModel's stored preferences before the bind screen opens, then
			// passes mail_139=true as an extra to MailBoundActivity.
			MailConfigModel.clearPrefs();
			Intent intent2 = new Intent(context, MailBoundActivity.class);
			intent2.putExtra("mail_139", true);
			startActivity(intent2);
			finish();
			break;
		case R.id.mail_other:
			// Other providers go to MailSetupActivity with no extras, and the stored configuration
			// is not cleared, unlike the mail_139 path.
			startActivity(new Intent(context, MailSetupActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

}
