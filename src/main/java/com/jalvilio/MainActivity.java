package com.jalvilio;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.jalvilio.sys.SshionActivity;
import com.jalvilio.sys.service.CoreService;
import com.jalvilio.sys.util.Globals;

/**
 * 外勤通入口页面：WorkGridActivity带 token、eccode、memberMobile 打开。
 * 启动后台服务，按eccode/token请求用户信息(UserInfoFetchThread)，加载门户页面Globals.webUrl
 */
public class MainActivity extends SshionActivity {

	/** 企业编码 */
	public static String eccode = "";
	/** 成员手机号 */
	public static String memberMobile = "";
	/** 主线程Handler */
	public static Handler handler = new Handler(Looper.getMainLooper());

	/** 插件未检测到时的提示 */
	public View pluginTipView;
	/** 页面已检测到插件 */
	public boolean pluginDetected = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppConfig.init(this);
		// Installed before super.onCreate so a crash during base setup is logged too.
		CrashHandler.getInstance().init(getApplicationContext());
		super.onCreate(savedInstanceState);
		pluginTipView = new View(this);
		pluginTipView.setVisibility(View.GONE);

		Intent intent = getIntent();
		String token = intent.getStringExtra("token");
		// Replaced only when the extra is present. Otherwise this static field keeps the value
		// from an earlier launch in the process.
		if (intent.getStringExtra("eccode") != null) {
			eccode = intent.getStringExtra("eccode");
		}
		String mobile = intent.getStringExtra("memberMobile");
		// Falls back to the saved login number, or "" if none.
		memberMobile = mobile != null ? mobile
				: getSharedPreferences("userInfoSettings", AppUtil.getPrefsMode()).getString("loginno", "");

		startService(new Intent(getApplicationContext(), CoreService.class));
		// User info is requested only when both eccode and token are non-empty.
		if (!TextUtils.isEmpty(eccode) && !TextUtils.isEmpty(token)) {
			new UserInfoFetchThread(this, eccode, memberMobile, token).start();
		}
		webView.loadUrl(Globals.webUrl);
	}
}
