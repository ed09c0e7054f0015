package com.calnolor.nim.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

/**
 * 通知管理: the chat and notice notifications of the chat module, and the new-message alert.
 */
public class NotificationsManager {
	private static final String CHANNEL_ID = "nim_message";
	private Context context;
	private NotificationManager notificationManager;
	private long lastAlertTime = 0;

	public NotificationsManager(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist from API 26. Creating the same channel id again is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"消息", NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Shows (or replaces) notification id. A tap opens target with the extra "params" (the chat
	 * JID or notice group) and the chat type.
	 */
	public void showNotification(String text, int chatType, String title, Class<?> target,
			String params, int id) {
		Intent intent = new Intent(context, target);
		intent.putExtra("params", params);
		intent.putExtra("chatType", chatType);
		intent.putExtra("reload", true);
		// The context may be the application, which needs a new task to start an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// id doubles as the request code, so each notification has its own PendingIntent. Under
		// FLAG_UPDATE_CURRENT, a shared code would overwrite the extras of the others.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The two-argument builder with a channel exists only from API 26.
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
		builder.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setContentIntent(pendingIntent);
		// Notifying with an id already shown replaces that notification.
		notificationManager.notify(id, builder.build());
	}

	/**
	 * Plays the notification sound (or vibrates when the ringer is on vibrate); alerts within two
	 * seconds of the last one stay silent.
	 */
	public void alertNewMessage() {
		long now = System.currentTimeMillis();
		// The time is only stored when an alert plays. With messages at 0, 1.5 and 2.5 s, the 1.5
		// s one stays silent and the 2.5 s one alerts.
		if (now - lastAlertTime < 2000) {
			return;
		}
		lastAlertTime = now;
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// In silent mode there is neither sound nor vibration.
		if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			android.media.Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			if (ringtone != null) {
				ringtone.play();
			}
		} else if (audioManager != null && audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				// Vibrates for 300 ms.
				vibrator.vibrate(300);
			}
		}
	}

	public void cancelNotification(int id) {
		notificationManager.cancel(id);
	}

	public void cancelNotifications() {
		notificationManager.cancelAll();
	}
}
