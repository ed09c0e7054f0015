package com.calnolor.jttxl.mail.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.R;

/**
 * 附件下载进度通知；下载完成后点击通知由EmailReciver打开文件
 */
public class DownloadNotification {

	/** 与EmailReciver中取消的通知id一致 */
	private static final int NOTIFICATION_ID = 1;

	/**
	 * The application context is used so the notification does not hold the Activity that started
	 * the download.
	 */
	private final Context context;
	private final NotificationManager manager;
	private String fileName;
	private long size;

	public DownloadNotification(Activity activity) {
		this.context = activity.getApplicationContext();
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 开始下载
	 *
	 * @param size 附件字节数
	 */
	public void showNotification(String fileName, long size) {
		this.fileName = fileName;
		this.size = size;
		notify(buildNotification("正在下载：" + fileName, 0, null));
	}

	/**
	 * @param downloaded 已下载的字节数
	 */
	public void setProgress(int downloaded) {
		// The multiplication is done in long. For example, 30,000,000 × 100 would overflow an int.
		// 512 of 2048 bytes gives 25. A size of 0 gives 0%.
		int percent = size > 0 ? (int) Math.min(100, downloaded * 100L / size) : 0;
		notify(buildNotification("正在下载：" + fileName, percent, null));
	}

	/**
	 * 下载完成，点击通知打开文件
	 */
	public void setProgressWithPath(int progress, String path) {
		Intent intent = new Intent("com.calnolor.jttxl.mail.utils.ACTION_FILE");
		// setPackage limits the broadcast to this app's own receiver.
		intent.setPackage(context.getPackageName());
		intent.putExtra("path", path);
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		notify(buildNotification("下载完成：" + fileName, progress, pending));
	}

	public void cancelNotification() {
		if (manager != null) {
			manager.cancel(NOTIFICATION_ID);
		}
	}

	private Notification buildNotification(String title, int progress, PendingIntent contentIntent) {
		// Every state uses the same id, so each call replaces the one notification.
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon_v)
				.setContentTitle(title)
				.setContentText(progress + "%")
				.setProgress(100, progress, false)
				.setOngoing(contentIntent == null)
				.setAutoCancel(contentIntent != null);
		if (contentIntent != null) {
			builder.setContentIntent(contentIntent);
		}
		return builder.build();
	}

	private void notify(Notification notification) {
		if (manager != null) {
			manager.notify(NOTIFICATION_ID, notification);
		}
	}
}
