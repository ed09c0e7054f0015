package com.calnolor.jttxl.mail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.model.MailDefaultConfigModel;
import com.calnolor.jttxl.mail.service.MailHelper;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.mail.view.EProgressDialog;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

import javax.mail.AuthenticationFailedException;

/**
 * 邮箱入口：已绑定时直接进入邮箱；未绑定时输入邮箱账号和密码绑定，
 * 服务器地址按邮箱域名取默认配置（"mail_139"为true时绑定本机号码的139邮箱）
 */
public class MailBoundActivity extends BaseActivity implements View.OnClickListener {

	private EditText accountEdit;
	private EditText passwordEdit;
	private EProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With "mail_139" true the bind screen is shown even when an account is already bound, so
		// that account can be replaced.
		boolean bind139 = getIntent().getBooleanExtra("mail_139", false);
		if (MailConfigModel.isLoggedIn() && !bind139) {
			startActivity(new Intent(this, MailActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.mail_bound_activity);
		((TextView) findViewById(R.id.a_topbar_title_text)).setText(bind139 ? "绑定139邮箱" : "绑定邮箱");
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		accountEdit = (EditText) findViewById(R.id.mail_bound_account);
		passwordEdit = (EditText) findViewById(R.id.mail_bound_password);
		findViewById(R.id.mail_bound_login).setOnClickListener(this);
		findViewById(R.id.mail_bound_other).setOnClickListener(this);
		findViewById(R.id.mail_bound_setup).setOnClickListener(this);
		if (bind139) {
			// Prefills the 139 address from the current login name and hides the other-provider
			// option.
			accountEdit.setText(LoginUtil.getCurrentUserName() + "@139.com");
			findViewById(R.id.mail_bound_other).setVisibility(View.GONE);
		} else {
			accountEdit.setText(MailConfigModel.getUserName());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.a_topbar_left_btn) {
			finish();
		} else if (id == R.id.mail_bound_login) {
			bind();
		} else if (id == R.id.mail_bound_other) {
			startActivity(new Intent(this, MailBoundOtherActivity.class));
			finish();
		} else if (id == R.id.mail_bound_setup) {
			startActivity(new Intent(this, MailSetupActivity.class));
			finish();
		}
	}

	/**
	 * 按域名取服务器配置，连接收件和发件服务器都成功才算绑定成功
	 */
	private void bind() {
		// Both fields are trimmed, so a password with leading or trailing spaces is stored without
		// them.
		final String account = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		if (!CommonUtils.isEmail(account)) {
			Toast.makeText(this, "请输入正确的邮箱账号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (CommonUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入邮箱密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The server config is looked up from the address's domain before anything is stored.
		final MailConfig config = MailDefaultConfigModel.getInstance().getConfig(account);
		// Credentials are stored before the connection attempt and stay stored if it fails.
		MailConfigModel.setUserName(account);
		MailConfigModel.setPassword(password);
		progressDialog = new EProgressDialog(this);
		progressDialog.setMessage("正在连接邮件服务器...");
		progressDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MailConfigModel.saveConfig(config);
				String error;
				try {
					// A true result counts as a successful bind. False gives the manual-setup
					// hint, and an authentication failure gives the wrong-password message.
					if (MailConfigModel.logout()) {
						// These steps all run before the UI is touched, so MailActivity sees the
						// account as logged in when it starts.
						MailConfigModel.setLoggedIn();
						config.setMaildomain(MailDefaultConfigModel.getInstance().getDomain(account));
						MailDefaultConfigModel.getInstance().saveConfig(config);
						MailHelper.getInstance().reset();
						reportEmailStatus();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								startActivity(new Intent(MailBoundActivity.this, MailActivity.class));
								finish();
							}
						});
						return;
					}
					error = "连接邮件服务器失败，可手动设置服务器";
				} catch (AuthenticationFailedException e) {
					error = "账号或密码错误！";
				}
				final String message = error;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						Toast.makeText(MailBoundActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 上报绑定状态（emailStatus 0），与MailSetupActivity相同
	 */
	private void reportEmailStatus() {
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userid", LoginUtil.getCurrentMemberId());
		paramMap.put("userTelNum", LoginUtil.getCurrentUserName());
		paramMap.put("corpId", LoginUtil.getEnterpriseCorpId());
		paramMap.put("emailStatus", 0);
		// Runs on the worker thread, before the switch to MailActivity.
		HttpUtil.getInstance().post2(paramMap, "MARKET04", false);
	}
}
