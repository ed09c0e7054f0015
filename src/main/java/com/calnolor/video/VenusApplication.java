package com.calnolor.video;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for the Application of the Venus video host of another version. This program's
 * manifest names VWeChatApplication, so this class is only created where a test or host makes it;
 * it keeps the members that the video, im and nim code use.
 */
public class VenusApplication extends Application {
	private static VenusApplication instance;

	/** 是否已登录 Openfire */
	public static boolean isLogin = false;

	/**
	 * Messages for the host: 5 means a push notification was opened (NotificationDetailsActivity),
	 * 0 carries an event from SystemConnectionManager.
	 */
	public static Handler applicationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Util.Trace("VenusApplication message " + msg.what);
			// Messages are only traced; no what value is acted on here.
			super.handleMessage(msg);
		}
	};

	public VenusApplication() {
		// instance is also set in the constructor, so getInstance is not null between construction
		// and onCreate.
		instance = this;
	}

	public static VenusApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
}
