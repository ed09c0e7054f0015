/*
 * Base screen that tracks when the app goes to the background and runs login again when it
 * returns. On create it registers itself with ActivityManager and listens for broadcasts that
 * close system dialogs; the Home and recent-apps reasons mark the application as in background.
 * Each resume then uses the saved account, the connection flag, that background mark and a cached
 * GO_BACK_TIME value to decide whether to call autoLogin, and clears the background mark
 * afterwards.
 */
package com.calnolor.jttxl.ui.address.weixin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;

public class BaseActivity extends FragmentActivity {

	protected Context context = this;

	private final String tag = "BaseActivity";

	public static int activeCount = 0;

	public Dialog dialog;

	private LoadingDialog loadingDialog;
	private ACache cache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initCache();
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		ActivityManager.addActivity(this);
		try {
			IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(homeKeyReceiver, homeFilter);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		hideDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		initCache();
		cache.put("start", "true");
		// Example: with an account saved and the connection down, autoLogin runs only if the
		// receiver marked the app as backgrounded and GO_BACK_TIME is non-empty in the cache. With
		// no saved account, the need-login flag is just cleared.
		if(!LoginUtil.isBlank(LoginUtil.getLoginAccount(this))) {
			if(VWeChatApplication.getInstance().connected){
				LoginUtil.autoLogin(this);
			}else{
				if (VWeChatApplication.getInstance().isInBackground()) {
					String backTime = cache.getAsString("GO_BACK_TIME");
					if (!StringUtils.isEmpty(backTime)) {
						LoginUtil.autoLogin(this);
					}
				}
			}
		}else {
			VWeChatApplication.getInstance().setNeedLogin(false);
		}

		// This is cleared only after the check above, so the background mark set by the receiver
		// is still visible when this resume decides on autoLogin.
		VWeChatApplication.getInstance().setInBackground(false);

		super.onResume();
	}

	private void initCache(){
		// The cache is created lazily, so onResume can call this again without replacing the
		// instance made in onCreate.
		if(cache == null){
			cache = ACache.get(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		unregisterReceiver(homeKeyReceiver);
	}

	public void hideDialog() {
		if (getWindow() != null && !isFinishing()) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// 表示按了home键,程序到了后台
					VWeChatApplication.getInstance().setInBackground(true);
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 表示长按home键,显示最近使用的程序列表
					if(!VWeChatApplication.getInstance().isInBackground()){
						VWeChatApplication.getInstance().setInBackground(true);
					}
				}
			}
		}
	};
}
