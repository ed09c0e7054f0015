/*
 * Runs a background service for the chat side of the app. launch() starts it, and onStartCommand
 * picks the work by intent action: either a login through startLogin, or starting the contact
 * manager and chat sync. onCreate registers two receivers: one clears chat messages on a
 * broadcast, the other records network state on connectivity changes. The static loginStarted
 * flag, shared with setLoginStarted, stops startLogin from starting a second login task until the
 * flag is reset. onDestroy unregisters the receivers and disconnects the XMPP connection. Unless
 * the resetUserLogin preference is set, it then relaunches the service and sends a broadcast, and
 * it always clears that preference afterwards.
 */
package com.calnolor.nim.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.wbtech.common.NetworkState;
import com.calnolor.nim.asynctack.LoginOpenfireTask;
import com.calnolor.nim.manager.ChatManager;
import com.calnolor.nim.manager.ContacterManager;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.manager.XmppConnectionManager;
import com.calnolor.nim.utily.log.Log;
import com.calnolor.video.VenusApplication;

/**
 * Imchat service.
 */
public class IMChatService extends Service {
	private ContacterManager contacterManager;
	private SmsBroadCastReceiver smsReceiver;
	ChatManager chatManager;
	/**
	 * Set to true by startLogin just before the login task starts; only setLoginStarted clears it,
	 * so until then later startLogin calls do nothing.
	 */
	public static Boolean loginStarted = false;


	/**
	 * Handles only the clear_chatnotific action by clearing the service's chat messages. It reads
	 * chatManager through the service, which works because onCreate assigns chatManager before
	 * registering this receiver.
	 */
	public static class SmsBroadCastReceiver extends BroadcastReceiver {
		final IMChatService service;

		public SmsBroadCastReceiver(IMChatService service) {
			this.service = service;
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("clear_chatnotific")) {
				service.chatManager.clearMessages();
			}
		}

	}

	/**
	 * Synchronized on the class so the check and the set of loginStarted happen together, and two
	 * callers cannot both see false and both start a task. It does nothing while the application
	 * reports a login.
	 */
	public synchronized static void startLogin() {
		if (!VenusApplication.isLogin) {
			if(!loginStarted){
				loginStarted = true;
				(new LoginOpenfireTask(VenusApplication.getInstance(), 2)).start2();
			}
		}
	}

	public static void setLoginStarted(Boolean loginStarted) {
		IMChatService.loginStarted = loginStarted;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static void launch() {
		Intent intent = new Intent(VenusApplication.getInstance(),
				IMChatService.class);
		// The LoginChat action is set only when not logged in and a chat user id is stored.
		// Otherwise the intent carries no action, and onStartCommand just returns START_STICKY.
		if (!VenusApplication.isLogin) {
			if(!TextUtils.isEmpty(SystemManager.getInstance().chatUserManager.getUserId())){
				intent.setAction("com.calnolor.nim.service.IMChatService.LoginChat");
			}
		}
		// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API level 12, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		VenusApplication.getInstance().startService(intent);
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			final ConnectivityManager cmgr = (ConnectivityManager) context.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
			// The current active network decides the state, not the info carried by the broadcast:
			// 2 when it is available, 0 when there is none or the connectivity service is missing.
			boolean networkAvailable = false;
			if (cmgr != null) {
				NetworkInfo activeInfo = cmgr.getActiveNetworkInfo();
				networkAvailable = activeInfo == null ? false : activeInfo.isAvailable();
			}
			if (networkAvailable){
				NetworkState.setNetState(getBaseContext(), 2);
			} else {
				NetworkState.setNetState(getBaseContext(), 0);
			}
		}

	};

	public void onCreate() {
		super.onCreate();
		// The managers are created before the receivers are registered, because the clear receiver
		// calls into chatManager.
		this.contacterManager = new ContacterManager(this);
		this.chatManager = ChatManager.getInstance(this);

		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("clear_chatnotific");
		smsReceiver = new SmsBroadCastReceiver(this);
		registerReceiver(smsReceiver, smsFilter);
		IntentFilter networkFilter = new IntentFilter();
		String NETWORKSTATEACTION = "newworkstate";
		networkFilter.addAction(NETWORKSTATEACTION);
		networkFilter = new IntentFilter();
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkReceiver, networkFilter);

	}

	public void onDestroy() {
		super.onDestroy();
		Log.debug("IMChatService", "停止IM服务！！！");
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
			// Nulling the field after unregistering keeps a later pass from unregistering the same
			// receiver twice.
			smsReceiver = null;
		}
		this.contacterManager.release();
		unregisterReceiver(networkReceiver);
		XmppConnectionManager.getInstance().disconnect();
		SharedPreferences accountPreferences = VenusApplication.getInstance()
				.getSharedPreferences("resetUserLogin", Context.MODE_PRIVATE);
		// A missing key reads as false, so by default the service treats its destruction as a kill
		// and launches itself again. The flag is written back to false afterwards, so one reset
		// covers only one destroy.
		Boolean isResetLogin = accountPreferences.getBoolean("resetUserLogin",
				false);

		/** 杀死重启 **/
		if (!isResetLogin) {
			Log.debug("IMChatService","杀死重启");
			launch();
			Intent intent = new Intent();
			intent.setAction("com.calnolor.jttxl.DO_NOT_KILL_ME");
			sendBroadcast(intent);
		}
		SharedPreferences.Editor accountEditor = accountPreferences.edit();
		accountEditor.putBoolean("resetUserLogin", false);
		accountEditor.commit();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = START_STICKY;
		// A null intent arrives when the system restarts the sticky service after a kill; that
		// case goes to the default Service handling.
		if (intent == null) {
			result = super.onStartCommand(intent, 1, startId);
		} else {
			if ("com.calnolor.nim.service.IMChatService.OnlyStart"
					.equals(intent.getAction())) {
				startLogin();
			} else if ("com.calnolor.nim.service.IMChatService.StartChat"
					.equals(intent.getAction())) {
				// StartChat initialises the contact manager before starting it, then starts chat
				// sync.
				this.contacterManager.init();
				this.contacterManager.start();
				this.chatManager.startSync();
			} else if ("com.calnolor.nim.service.IMChatService.LoginChat"
					.equals(intent.getAction())) {
				startLogin();
			}
		}
		return result;
	}

}
