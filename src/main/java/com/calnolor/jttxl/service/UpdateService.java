/*
 * Downloads a file from a URL in a foreground-visible way: onStartCommand reads the "url", "path"
 * and "position" extras, builds a notification with a custom progress layout, and starts a
 * background thread that streams the HTTP body to the given path. The download thread never
 * touches the UI directly; it posts numbered messages to MyHandler, which runs on the looper that
 * called onStartCommand and updates the notification, calls the static LoadListener and stops the
 * service. The progress, notification and remoteViews fields are shared between the two threads
 * through these messages.
 */
package com.calnolor.jttxl.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calnolor.jttxl.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateService extends Service {

	/**
	 * Holds the most recently started download thread; each call to startDownload replaces it.
	 */
	public static Thread downloadThread;

	/** 下载进度与下载完成的回调接口 */
	public interface LoadListener {
		void onDownloadProgress(int currentProgress, int position);

		void onDownloadFinished(int position);
	}

	/**
	 * Shared by every instance; the handler calls it without a null check on progress and finish,
	 * so setmListener has to run before the service is started.
	 */
	private static LoadListener listener;

	public static void setmListener(LoadListener listener) {
		UpdateService.listener = listener;
	}

	/**
	 * Created from filePath on the download thread once a response body exists; it is deleted if
	 * the download was cancelled.
	 */
	private File file = null;

	// 是否取消更新
	private boolean cancelled = false;

	// 更新进度
	private int progress = 0;

	// 通知ID
	private int notificationId = 1234;
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews remoteViews;
	private MyHandler handler;
	private String filePath;

	/**
	 * Taken from the "position" extra (default 0) and passed back unchanged in both listener
	 * callbacks, so the listener can tell which item the progress belongs to.
	 */
	private int position=0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * A null intent means there is no URL, so the notification is cancelled and the service stops
	 * instead of downloading.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		filePath = intent != null ? intent.getStringExtra("path") : null;
		position = intent != null ? intent.getIntExtra("position", 0) : 0;
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), 0);
		notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle("").setContentText("")
				.setContentIntent(contentIntent).build();
		notification.tickerText = "附件下载";
		notification.when = System.currentTimeMillis();
		notification.defaults = Notification.DEFAULT_LIGHTS;
		remoteViews = new RemoteViews(getPackageName(), R.layout.update);

		notification.contentView = remoteViews;
		// Bound to the looper of the thread running onStartCommand, so messages sent from the
		// download thread are handled there and not on the worker.
		handler = new MyHandler(Looper.myLooper(), this);

		// Sends an immediate what=3 so the notification and listener show 0% before any bytes
		// arrive; the obj is ignored because case 3 reads the progress field.
		Message msg = handler.obtainMessage(3, 0);
		handler.sendMessage(msg);
		if (intent != null) {
			startDownload(intent.getStringExtra("url"));
		} else {
			progress = 0;
			notificationManager.cancel(notificationId);
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Message codes: 0 shows obj as a short toast, 3 refreshes the notification and reports
	 * progress, 2 means success, 4 means failure with obj as the toast text.
	 */
	class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context context) {
			super(looper);
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				switch (msg.what) {
				case 0:
					Toast.makeText(context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					remoteViews.setTextViewText(R.id.tvProcess, progress + "%");
					remoteViews.setProgressBar(R.id.pbDownload, 100, progress,
							false);
					notification.contentView = remoteViews;
					notificationManager.notify(notificationId, notification);
					listener.onDownloadProgress(progress,position);
					break;
				case 2:
					// Progress is reset before stopSelf so a later start begins its throttling
					// from 0.
					progress = 0;
					notificationManager.cancel(notificationId);
					stopSelf();
					listener.onDownloadFinished(position);
					break;
				case 4:
					notificationManager.cancel(notificationId);
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					progress = 0;
					stopSelf();
					break;
				}
			}
		}
	}

	public void onDestroy() {
		notificationManager.cancel(notificationId);
		super.onDestroy();
	}

	/**
	 * Runs the HTTP GET on a new thread and copies the body into filePath in 1 KB chunks,
	 * reporting through the handler.
	 */
	private void startDownload(final String url) {
		downloadThread = new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						file = new File(filePath);

						BufferedInputStream in = new BufferedInputStream(is);
						FileOutputStream fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						byte[] buf = new byte[1024];
						long read = 0;
						int count;
						while ((count = in.read(buf)) != -1) {
							if (cancelled) {
								break;
							}
							bos.write(buf, 0, count);
							read += count;
							// Percentage of the declared content length, e.g. read 6 144 of 100
							// 000 bytes gives (0.06144 × 100) cast to 6.
							int value = (int) (((double) read / length) * 100);
							// Sends an update only after a gain of at least 5 points, e.g. from
							// progress 0 a value of 6 is sent and becomes the new base, so the
							// next update waits until 11; this limits notification refreshes.
							if (value - progress >= 5) {
								progress = value;
								Message msg = handler
										.obtainMessage(3, value);
								handler.sendMessage(msg);
							}
						}
						bos.flush();
						bos.close();
						fos.flush();
						fos.close();
						is.close();
						in.close();
					}
					// Success hands the file to case 2, which stops the service and calls
					// onDownloadFinished.
					if (!cancelled) {
						Message msg = handler.obtainMessage(2, file);
						handler.sendMessage(msg);
					} else {
						file.delete();
					}
				} catch (ClientProtocolException e) {
					Message msg = handler.obtainMessage(4, "下载更新文件失败");
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = handler.obtainMessage(4, "下载更新文件失败");
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage(4, "下载更新文件失败");
					handler.sendMessage(msg);
				}
			}
		};
		downloadThread.start();
	}

}
