package com.calnolor.jttxl.ui.im.work;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 任务页面（TaskMainActivity 的子页面）的基类：网络检查、离线提示
 */
public class BaseTaskActivity extends Activity {

	/**
	 * 网络是否可用，不可用时提示
	 */
	public boolean isNetworkAvailable(Activity activity) {
		// The application context is used for the system service. A null manager or no active
		// network counts as unavailable.
		ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			return true;
		}
		// The toast is a side effect, so callers do not need to show their own message.
		Toast.makeText(activity, "当前网络不可用，请恢复网络后重试！", Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * 页面是否还在（没有结束）
	 */
	public boolean isActivityAlive(Activity activity) {
		// null counts as not alive.
		return activity != null && !activity.isFinishing();
	}

	/**
	 * 离线提示
	 */
	public void showOfflineToast(Context context) {
		Toast.makeText(context, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT).show();
	}

	/** 服务器返回离线时的处理：提示 */
	public void handleOffline(Context context) {
		showOfflineToast(context);
	}
}
