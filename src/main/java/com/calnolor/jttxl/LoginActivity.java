package com.calnolor.jttxl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.createcompany.presenter.AutoLoginPresenter;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.ui.password.BaseLoginActivity;
import com.calnolor.jttxl.ui.password.VerifyCodeActivity;
import com.calnolor.jttxl.ui.password.VerifyPhoneNumActivity;
import com.rennodor.utils.StringUtils;

/**
 * 账号密码登录。
 * 流程同 JudgeIsLoginOrRegist：由 AutoLoginPresenter 先做版本检查；从本界面登录时，检查通过后
 * GetAutoLoginTokenTask 先向统一认证取 token，取到后回调 loginWithToken，再由登录模型（9001）登录，
 * 成功后 LoginConfigPresenter 保存会话并打开主界面，同时发出关闭广播关掉本界面。
 */
public class LoginActivity extends BaseLoginActivity implements INetworkView, View.OnClickListener {

	/** 打开本界面时要提示给用户的话（被踢下线、权限收回等） */
	public static final String EXTRA_TIP = "tip";

	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private AutoLoginPresenter loginPresenter;
	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_login);
		// Created before the views get their listeners, because login() uses it.
		loginPresenter = new AutoLoginPresenter(this, this);
		initViews();
		registerCloseReceiver();
		String tip = getIntent().getStringExtra(EXTRA_TIP);
		if (StringUtils.isNotEmpty(tip)) {
			showAlertDialog(tip);
		}
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.login_phone_et);
		passwordEdit = (EditText) findViewById(R.id.login_password_et);
		loginButton = (Button) findViewById(R.id.login_btn);
		TextView registerView = (TextView) findViewById(R.id.login_register_tv);
		TextView forgetView = (TextView) findViewById(R.id.login_forget_tv);
		loginButton.setOnClickListener(this);
		registerView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		// 上次登录的号码
		String lastUser = ACache.get(this).getAsString("userName");
		if (StringUtils.isNotEmpty(lastUser)) {
			phoneEdit.setText(lastUser);
		}
	}

	/**
	 * 登录成功后 LoginUtil.sendCloseBroadcast 发出 V2 type 2，本界面随之关闭
	 */
	private void registerCloseReceiver() {
		closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only type 2 closes this screen; other V2 types such as 14, 15 and 16 are ignored
				// here.
				if (intent.getIntExtra("type", 0) == 2) {
					finish();
				}
			}
		};
		registerReceiver(closeReceiver, new IntentFilter(LoginUtil.ACTION_V2));
	}

	@Override
	protected void onDestroy() {
		if (closeReceiver != null) {
			// Nulled after unregistering, so a second pass does not unregister twice.
			unregisterReceiver(closeReceiver);
			closeReceiver = null;
		}
		// Drops any spinner left from a login request so no dialog outlives the activity.
		dismissLoadingDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.login_btn) {
			login();
		} else if (id == R.id.login_register_tv) {
			startActivity(new Intent(this, VerifyPhoneNumActivity.class));
		} else if (id == R.id.login_forget_tv) {
			// The typed number may be empty; it is passed to VerifyCodeActivity together with "0".
			VerifyCodeActivity.start(this, phoneEdit.getText().toString().trim(), "0");
		}
	}

	private void login() {
		String telNum = phoneEdit.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces are part of it; only the
		// number is trimmed.
		String password = passwordEdit.getText().toString();
		if (StringUtils.isEmpty(telNum)) {
			showAlertDialog("请输入手机号码");
		} else if (StringUtils.isEmpty(password)) {
			showAlertDialog("请输入密码");
		} else if (isNetworkAvailable(this)) {
			loginPresenter.setTelNum(telNum);
			loginPresenter.setPassword(password);
			// login(0) starts with the version check; the token request and the 9001 login follow
			// in callbacks.
			loginPresenter.login(0);
		}
	}

	/**
	 * 统一认证 token 取到后（GetAutoLoginTokenTask 的回调，可能在工作线程）由登录模型登录
	 *
	 * @param smsLogin 是否短信验证码登录（否则为密码登录）
	 * @param token    统一认证返回的 token
	 */
	public void loginWithToken(final boolean smsLogin, final String token) {
		// The token callback may arrive on a worker thread, so this is posted to the UI thread. A
		// finishing screen drops the login.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				loginPresenter.loginWithModel();
			}
		});
	}

	@Override
	public void showLoading(final String message) {
		// View callbacks can come from worker threads, and dialogs and toasts must be touched on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// No dialog is shown once finishing, so none gets attached to a window being torn
				// down.
				if (!isFinishing()) {
					showLoadingDialog(message);
				}
			}
		});
	}

	@Override
	public void hideLoading() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Not guarded by isFinishing, so the spinner is removed even while the screen
				// closes.
				dismissLoadingDialog();
			}
		});
	}

	@Override
	public void showToast3(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
