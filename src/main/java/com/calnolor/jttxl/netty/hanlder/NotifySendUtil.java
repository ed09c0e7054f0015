/*
 * Builds and posts one merged status-bar notification for incoming chat, service-number and app
 * messages. A lazily created shared instance must get init with a context before showNotification
 * runs. Each call merges the new message into a per-user JSON list of pending notifications kept
 * in the cache, then derives the title, text and tap target from that list. applyAlertSettings and
 * isQuietTime read per-user settings from the same cache, clearNotifyCache empties the list, and
 * cancelNotification removes the posted notification by its fixed id.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity1;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.service.IMService;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.URLConnect;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotifySendUtil {

	/**
	 * Shared instance created on the first getInstance call; creation is not synchronized.
	 */
	private static NotifySendUtil instance;
	private Context context;
	private NotificationManager notificationManager;
	private ACache cache;
	/**
	 * Starts at construction time, so a type 1 message within 3000 ms of creation gets no alert
	 * settings applied.
	 */
	private long lastSoundTime = System.currentTimeMillis();

	public static NotifySendUtil getInstance() {
		if (instance == null)
			instance = new NotifySendUtil();
		return instance;
	}

	public void init(Context context) {
		cache = ACache.get(context);
		this.context = context;
	}

	/**
	 * Falls back to ACache.getInstance when init has not set the cache yet.
	 */
	private ACache getCache(){
		if(cache == null)
			cache = ACache.getInstance();
		return cache;
	}

	/**
	 * Returns silently whenever a filter rejects the message; otherwise it updates the cached
	 * pending list and posts or replaces the notification under Constant.magicCode. Per the inline
	 * comments, type 1 is chat, 2 is service number and 3 is app.
	 */
	@SuppressWarnings({"deprecation", "unchecked" })
	public void showNotification(NotifyMessage pNotifyMessage, int type) {


		//如果手机锁屏且在后台，有消息到来时，弹出通知栏
		KeyguardManager km = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// Goes on only if the keyguard is locked or the application's go-back flag is set.
		if (!km.inKeyguardRestrictedInputMode()
				&& !VWeChatApplication.getInstance().getGoBackFlag()) {
			return;
		}
		if(LoginUtil.isHiddenCrop(pNotifyMessage.getTaskId())){
			return ;
		}

		// Master switch: a cached value of "false" suppresses every notification, and a missing
		// value allows them.
		String flagStr = getCache().getAsString(LoginUtil.getCurrentUserName() + "_REMIND_ALL1");
		if ((!TextUtils.isEmpty(flagStr) && flagStr.equals("false"))) {
			return;
		}

		if (pNotifyMessage != null) {
			boolean quietTime = isQuietTime(
					getCache().getAsString(LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE"),
					getCache().getAsString(LoginUtil.getCurrentUserName() + "_ONLYNIGHT_RELATIVE"),
					getCache().getAsString(LoginUtil.getCurrentUserName() + "_CLOSE_RELATIVE"));
			if (quietTime) {
				return;
			}
		} else {
			return;
		}
		// Types 1 and 2 need this chat row, because its fields fill the tap intent's extras
		// further down.
		ChatListInfo chat = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext()).getChatListInfo(pNotifyMessage.getTaskId(), LoginUtil.getMemberId(context));
		if (type == 1 || type == 2) {
			if (chat == null) {
				return;
			}

		}
		// For reminder messages the sender holds the collected-app key; with no matching app
		// nothing is posted.
		if (type == 3 && ("Mesasage_Reminders_NotifyId".equals(pNotifyMessage.getTaskId()))) {
			String msg = pNotifyMessage.getSender();
			Log.i("BuinessPushAction", "type == 3:" + msg);
			CollectionAppDTO anApp = SNManage.getInstance().getCollectionApp(msg);
			if(null == anApp) return;
		}
		String content = getCache().getAsString(LoginUtil.getCurrentUserName() + "mNotify_info");
		List<NotifyMessage> mNotify_list = new ArrayList<NotifyMessage>();
		// The parsed list is copied into a new ArrayList so that add below works on it.
		if (StringUtils.isNotEmpty(content)) {
			mNotify_list = JSONArray.parseArray(content,
					NotifyMessage.class);
			mNotify_list = new ArrayList<NotifyMessage>(mNotify_list);
		}
		int count = 0;
		if (mNotify_list != null && mNotify_list.size() > 0) {
			boolean isUpdate = false;
			// Each entry with the same task id gets its count raised by one and its content
			// replaced, and count sums every entry's count after the update. Example: cached A=2,
			// B=1 and a new message for A gives A=3 and count 4; a new task C is appended with
			// count 1, so count becomes 4.
			for (int i = mNotify_list.size() - 1; i >= 0; i--) {
				NotifyMessage notifyMessage = mNotify_list.get(i);
				if (notifyMessage != null && pNotifyMessage.getTaskId().equals(
						notifyMessage.getTaskId())) {
					notifyMessage.setCount(notifyMessage.getCount() + 1);
					notifyMessage.setContent(pNotifyMessage.getContent());
					isUpdate = true;
				}
				count += notifyMessage.getCount();
			}
			if (!isUpdate) {
				pNotifyMessage.setCount(1);
				mNotify_list.add(pNotifyMessage);
				count++;
			}

		} else {
			// Here count stays 0, but it is only read in the multi-entry branch, which this
			// single-entry list never takes.
			mNotify_list = new ArrayList<NotifyMessage>();
			pNotifyMessage.setCount(1);
			mNotify_list.add(pNotifyMessage);

		}
        // Saved before the notification is built, so the next call merges with this state.
        getCache().put(LoginUtil.getCurrentUserName() + "mNotify_info", JSON.toJSONString(mNotify_list));
		// 获得NotificationManager引用
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 实例化通知栏构造器NotificationCompat.Builder
		NotificationCompat.Builder builder2 = new NotificationCompat.Builder(
				context);
		String contentTitle = context.getResources()
				.getString(R.string.app_name);
		Intent intent = null;
		// 两条或两条以上
		if (mNotify_list.size() > 1) {
			// Several senders: the summary shows the sender count and message total, and the tap
			// opens the home tab activity with extras marking it as coming from a notification.
			builder2.setContentTitle(contentTitle);
			builder2.setContentText("(" + mNotify_list.size() + "个人" + ","
					+ count + "条消息)");
            intent = new Intent(context, HomeTabHostAcitivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean(Constant.comingNotificationKey, true);
            bundle.putInt(Constant.comingNotificationTypeKey,
                    Constant.flagOne);
            intent.putExtras(bundle);
		} else {
			// A single entry: the title carries its count and the text its latest content.
			NotifyMessage one = mNotify_list.get(0);
			builder2.setContentTitle(contentTitle + "(" + one.getCount() + "条新消息"
					+ ")");
			builder2.setContentText(one.getContent());
		    if (type == 1) {//消息
				intent = new Intent(context, IMDetailActivity.class);
				// Clears the unread count for this chat before its detail screen is opened.
				IMService.resetChatCount(chat.getListID(),
						context);
				chat.setNum("0");
				intent.putExtra("taskId", "" + chat.getListID());
				intent.putExtra("taskName", chat.getSenderName());
				intent.putExtra("taskPhone", chat.getReserve1());
				intent.putExtra("senderId", chat.getReserve2());
				intent.putExtra("type", chat.getType());
			} else if (type == 2) {// 号码
				intent = new Intent(context,
						ServiceNoIMActivity.class);
				IMService.resetChatCount(chat.getListID(),
						context);
				intent.putExtra("app_id", chat.getListID());
				intent.putExtra("app_name", chat.getSenderName());
				intent.putExtra("app_url", chat.getReserve1());
				intent.putExtra("req_type", chat.getSenderId());
				intent.putExtra("SN_TYPE", chat.getReserve3());
				intent.putExtra("SN_MENU", chat.getReserve2());
				intent.putExtra("SERVICE_TYPE", chat.getBkField());
			} else if (type == 3) {// 应用
					// This sender name, then the ad, special-service and reminder task ids, are
					// checked in order to choose the browser target; a case that matches none
					// leaves intent null.
					if(pNotifyMessage.getSender().equals("运营短信审批")){//运营短信审批
						CollectionAppDTO anApp = SNManage.getInstance().getCollectionApp(pNotifyMessage.getTaskId());
						if (anApp != null) {
							intent = new Intent(context, ServiceBrowserActivity.class);
							intent.putExtra("app_id", anApp.getId());
							intent.putExtra("app_name", anApp.getName());
							intent.putExtra("sessionId", anApp.getSessionID());
							intent.putExtra("url", anApp.getFtpUrl());
							intent.putExtra("req_type", "corp");
						}
					}else if("Mesasage_Ad_NotifyId".equals(one.getTaskId())){//广告提醒跳转
						// For ad reminders the sender field carries the page URL.
						intent = new Intent(context, ServiceBrowserActivity.class);
						intent.putExtra("url",one.getSender() );
						intent.putExtra("app_name", "");
					} else if ("Service_Special_NotifyId".equals(one.getTaskId())){//特权服务提醒
						intent = new Intent(context, ServiceBrowserActivity.class);
						// The privilege page URL is the system base URL plus a fixed path and the
						// signed token.
						String targetUrl = URLConnect.getSysUrl(context) + "h5/html/privilegefiff/index.html";
						intent.putExtra("url",targetUrl+ "?token=" + LoginUtil.fetchSignToken());
						intent.putExtra("app_name", "");
					}else if("Mesasage_Reminders_NotifyId".equals(one.getTaskId())){ //代办提醒
						String msg = one.getSender();
						CollectionAppDTO anApp = SNManage.getInstance().getCollectionApp(msg);
						intent = new Intent(context, ContainerBrowserActivity1.class);
						intent.putExtra("app_id", anApp.getId());
						intent.putExtra("app_name", anApp.getName());
						intent.putExtra("sessionId", anApp.getSessionID());
						String url = anApp.getFtpUrl();
						// The value "2" marks a free-login app, whose URL gets extra parameters
						// from ServiceNoUtil.
						if("2".equals(anApp.getIsFreeLogin())) {//免登录
							url += ServiceNoUtil.buildAppUrlParams(context,
                                    url, anApp);
						}
						// Appended after any login parameters so the page opens its reminders
						// view.
						url += "&myreminders=1";
						intent.putExtra("url", url);
						intent.putExtra("req_type", "corp");
					}

			}
		}
		// Uptime in milliseconds gives a new request code per call so earlier PendingIntents and
		// their extras are not reused; the cast to int truncates it.
		int requestCode = (int) SystemClock.uptimeMillis();
		// Any branch that set no intent falls back to the home screen.
		if (intent == null) {
			intent = new Intent(context, HomeTabHostAcitivity.class);
		}
		PendingIntent pendingIntent2 = PendingIntent.getActivity(context, requestCode,
				intent, Intent.FLAG_ACTIVITY_NEW_TASK);

		builder2.setWhen(System.currentTimeMillis());
		// The message type value is used as the drawable resource id for both the large and the
		// small icon.
		builder2.setLargeIcon(BitmapFactory.decodeResource(
				context.getResources(), pNotifyMessage.getType()));
		builder2.setContentIntent(pendingIntent2);
		builder2.setSmallIcon(pNotifyMessage.getType());
		builder2.setPriority(Notification.PRIORITY_MAX);
		builder2.setAutoCancel(true);


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder2.setCategory(Notification.CATEGORY_MESSAGE);
			builder2.setVisibility(Notification.VISIBILITY_PUBLIC);
			// The full-screen intent wraps an empty Intent and is passed with high priority set to
			// false.
			Intent fullScreen = new Intent();
			PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 1, fullScreen, PendingIntent.FLAG_UPDATE_CURRENT);
			builder2.setFullScreenIntent(fullScreenPendingIntent, false);
		}


		Notification notify2 = builder2.build();

		// Chat alerts: a per-task silent flag removes sound and vibration; otherwise alerts apply
		// at most once per 3000 ms. Example: messages at t and t+2000 give alerts only for the
		// first, and one at t+3500 gets them again. Other types always apply the settings.
		if (type == 1) {
			String silent = getCache().getAsString(Constant.soundPrefix + pNotifyMessage.getTaskId());
			if ("true".equals(silent)) {
				notify2.sound = null;
				notify2.vibrate = null;
			} else {
				long curTime = System.currentTimeMillis();
				if (curTime - lastSoundTime > 3000) {
					lastSoundTime = curTime;
					applyAlertSettings(notify2);
				}
			}
		} else {
			applyAlertSettings(notify2);
		}
		// The fixed id makes each call replace the previous notification instead of adding a new
		// one.
		notificationManager.notify(Constant.magicCode, notify2);


	}

	/**
	 * A missing setting counts as on and any value other than "true" as off. A sound URI that
	 * starts with the default label turns on the system default sound; any other value is parsed
	 * as a Uri.
	 */
	private void applyAlertSettings(Notification notify2) {
		String voiceON = getCache().getAsString(LoginUtil.getCurrentUserName() + "_VOICE_REMIND");
		String vibrateON = getCache().getAsString(LoginUtil.getCurrentUserName() + "_SHAKE_REMIND");
		if ((!TextUtils.isEmpty(voiceON) && !"true"
				.equals(voiceON))) {
			notify2.sound = null;
		} else {
			String soundUrl = VWeChatApplication.getInstance().getNewsRemind().getSoundUri();
			if (soundUrl.startsWith(Constant.defaultLabel)) {
				notify2.defaults |= Notification.DEFAULT_SOUND;
			} else {
				notify2.sound = Uri.parse(soundUrl);
			}
		}
		if ((!TextUtils.isEmpty(vibrateON) && !"true"
				.equals(vibrateON))) {
			notify2.vibrate = null;
		} else {
			notify2.defaults |= Notification.DEFAULT_VIBRATE;
		}
	}

	/**
	 * True means hold the notification. With all three settings unset, quiet hours default to
	 * 22:00 through 07:59, so hour 23 returns true and hour 8 false. Otherwise the only-night flag
	 * applies the same hours, the close flag always holds, and the all-day value only decides
	 * whether the defaults apply.
	 */
	private static boolean isQuietTime(String dataString,
									   String onlyNightString, String thisTimeCloseStr) {
		if (TextUtils.isEmpty(dataString) && TextUtils.isEmpty(onlyNightString) && TextUtils.isEmpty(thisTimeCloseStr)) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour >= 22 || hour < 8) {
				return true;
			}
			return false;
		}

		if (!TextUtils.isEmpty(onlyNightString) && onlyNightString.equals("true")) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			if (hour >= 22 || hour < 8) {
				return true;
			}
		}

		if ((!TextUtils.isEmpty(thisTimeCloseStr) && thisTimeCloseStr.equals("true"))) {
			return true;
		}
		return false;
	}

	public void clearNotifyCache(){
		getCache().remove(LoginUtil.getCurrentUserName() + "mNotify_info");
	}
	/**
	 * Any exception is swallowed, for example a null context when init was never called.
	 */
	public void cancelNotification() {
		try {
			NotificationManager noti = (NotificationManager) this.context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			noti.cancel(Constant.magicCode);
		} catch (Exception e) {
		}
	}
}
