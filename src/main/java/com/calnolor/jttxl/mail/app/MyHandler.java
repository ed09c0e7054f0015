package com.calnolor.jttxl.mail.app;

import android.os.Handler;
import android.os.Message;

import com.calnolor.jttxl.mail.BaseActivity;
import com.calnolor.jttxl.mail.BaseFragmentActivity;

import java.lang.ref.WeakReference;

/**
 * 只弱引用界面的Handler，避免后台线程的消息拖住已关闭的界面
 * 消息交给BaseActivity.handleMessage2或BaseFragmentActivity.handleMessage处理
 */
public class MyHandler extends Handler {

	/**
	 * Exactly one of the two references is set, chosen by the constructor.
	 */
	private WeakReference<BaseActivity> activityRef;
	private WeakReference<BaseFragmentActivity> fragmentActivityRef;

	public MyHandler(BaseActivity activity) {
		activityRef = new WeakReference<BaseActivity>(activity);
	}

	public MyHandler(BaseFragmentActivity activity) {
		fragmentActivityRef = new WeakReference<BaseFragmentActivity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (activityRef != null) {
			BaseActivity activity = activityRef.get();
			// Messages that arrive after the activity is collected or finishing are dropped.
			if (activity != null && !activity.isFinishing()) {
				activity.handleMessage2(msg);
			}
		} else if (fragmentActivityRef != null) {
			BaseFragmentActivity activity = fragmentActivityRef.get();
			if (activity != null && !activity.isFinishing()) {
				activity.handleMessage(msg);
			}
		}
	}
}
