/*
 * Downloads an update APK in a non-cancelable dialog, mirrors the progress in a status-bar
 * notification, and opens the package installer when the download finishes. The String constructor
 * fills the fields, posts the notification and then starts DownLoadTask. That task's background
 * thread reads the URL into a file under mSavePath and posts numbered messages to mHandler.
 * mHandler changes the views and the notification: 0 sets the size, 1 the progress, 2 completion
 * (followed by 6, install), and 3 to 5 report failures. The cancelUpdate flag, set by dismiss or
 * onCancelled, stops the read loop; with isForce, cancelling quits the whole app.
 */
package com.calnolor.jttxl.util.newVersion;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.FileUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.ActivityManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadDialog extends Dialog implements DialogInterface {
	Context mContext;
	Button buttonCancel;
	private ProgressBar downloadbar;
	private TextView resultVewLeft;
	private TextView nowSizeTV;
	private TextView maxSizeTV;
	private String mSavePath;
	/**
	 * Download URL; the text after its last '/' becomes fileName.
	 */
	String serviceStr = "";
	/**
	 * Checked by the background loop at the end of each pass, so once true the loop exits after
	 * its current write.
	 */
	private boolean cancelUpdate = false;
	DownLoadTask downLoadTask = null;
	String fileName = "";
	/**
	 * Notification progress rises by 5 per progress message, so after 20 such messages (count 100)
	 * the notification is removed, whatever the real byte progress is.
	 */
	int downloadCount = 0;
	// 定义系统的通知管理器
	NotificationManager nm;

	// 定义下载任务的通知栏

	Notification notification;
	/**
	 * When true, any call to DownLoadTask.onCancelled ends the app through quit.
	 */
	boolean isForce;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is sent once, before any bytes are read; the bar's maximum is the
				// Content-Length in bytes.
				int totalsize = msg.getData().getInt("TOTALSIZE");
				String totalsizestr = msg.getData().getString("APKSIZE");
				downloadbar.setMax(totalsize);
				maxSizeTV.setText(totalsizestr);
				break;
			case 1:
				int nowprogress = msg.getData().getInt("size");
				nowSizeTV.setText(FileUtils
						.byteCountToDisplaySize(nowprogress));
				// The percent is progress/max times 100, truncated to an int and taken from the
				// bar's value before this update; for example 3,000,000 of 4,000,000 shows 75%.
				float temp = (float) downloadbar.getProgress()
						/ (float) downloadbar.getMax();
				resultVewLeft.setText((int) (temp * 100) + "%");
				downloadbar.setProgress(nowprogress);
				// The notification advances only while bytes remain, and its value follows
				// downloadCount, not the byte count.
				if (downloadbar.getProgress() < downloadbar.getMax()) {
					downloadCount = downloadCount + 5;
					updateNotification(downloadCount);
				}
				break;
			case 2:
				// The dialog is removed first and message 6 is queued, so the installer starts on
				// a later pass of the message loop. "1" is reported as success; the failure cases
				// below report "0".
				dismiss();
				mHandler.sendEmptyMessage(6);
				checkUpAddressUtil.reportOperationLogAsync(
						LoginUtil.getCurrentMemberId(), "客户端版本",
						"版本更新", "1", "");
				break;
			case 3:
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				// Cases 3 to 5 differ only in the toast text; each stops the loop, removes the
				// progress notification (id 1) and, in force mode, quits the app.
				downLoadTask.onCancelled();
				nm.cancel(1);
				checkUpAddressUtil.reportOperationLogAsync(
						LoginUtil.getCurrentMemberId(), "客户端版本",
						"版本更新", "0", "");
				break;
			case 4:
				Toast.makeText(mContext, "下载失败,请检查网络", Toast.LENGTH_SHORT)
						.show();
				downLoadTask.onCancelled();
				nm.cancel(1);
				checkUpAddressUtil.reportOperationLogAsync(
						LoginUtil.getCurrentMemberId(), "客户端版本",
						"版本更新", "0", "");
				break;
			case 5:
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				downLoadTask.onCancelled();
				nm.cancel(1);
				checkUpAddressUtil.reportOperationLogAsync(
						LoginUtil.getCurrentMemberId(), "客户端版本",
						"版本更新", "0", "");
				break;

			case 6:
				// Same directory and name the task wrote to; fileName is set in doInBackground
				// before message 2, and so 6, can be sent.
				File apkfile = new File(mSavePath, fileName);
				// 通过Intent安装APK文件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkfile),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pendingIntent = PendingIntent.getActivity(
						mContext, 0, intent, 0);
				// 通知栏进行提示
				mContext.startActivity(intent);
				notification = new Notification.Builder(mContext)
						.setSmallIcon(android.R.drawable.stat_sys_download_done)
						.setContentTitle(
								mContext.getResources().getString(
										R.string.app_name)
										+ "新版本")
						.setContentText("下载完成,点击安装。")
						.setContentIntent(pendingIntent).build();
				notification.tickerText = "下载完成";
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				nm.notify(1, notification);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 下载更新
	 * 
	 * @param theme
	 */
	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		setCancelable(false);
		setContentView(R.layout.download_apk_dialog);
		initView();
		initListener();
	}

	@Override
	public void dismiss() {
		cancelUpdate = true;
		super.dismiss();
	}

	/**
	 * 下载更新
	 * 
	 * @param us
	 *            //升级信息地址
	 */
	public DownloadDialog(Context context, String us, String savePath,boolean isForce) {
		// The theme constructor already inflates the layout and binds the views; both are done
		// again below, after mContext and the other fields are set.
		this(context, R.style.dialogNeed);
		setCancelable(false);
		serviceStr = us;
		mContext = context;
		// savePath must be non-null; an empty string selects the external storage root.
		if (savePath.equals("")) {
			this.mSavePath = Environment.getExternalStorageDirectory() + "";
		} else {
			this.mSavePath = savePath;
		}
		this.isForce = isForce;
		setContentView(R.layout.download_apk_dialog);
		// This needs mContext, so it must follow that assignment; the download starts last because
		// the handler writes to both the views and the notification.
		sendDownloadNotification();
		initView();
		initListener();
		setCancelable(false);// 设置进度框不能取消。
		// A system alert window type lets the dialog appear above other windows without an
		// activity behind it.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		downloadApk();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		buttonCancel = (Button) findViewById(R.id.button1);
		resultVewLeft = (TextView) findViewById(R.id.resultLeft);
		nowSizeTV = (TextView) findViewById(R.id.nowsize_tv);
		maxSizeTV = (TextView) findViewById(R.id.maxsize_tv);
		downloadbar = (ProgressBar) findViewById(R.id.uploadbar);

	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the loop, and in force mode quits the app, before the dialog closes.
				downLoadTask.onCancelled();
				cancel();
				dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, including Back, so the dialog closes only through the cancel button
		// or on completion.
		return true;
	}

	/**
	 * 下载apk文件
	 */
	private void downloadApk() {
		downLoadTask = new DownLoadTask();
		// The string argument is ignored; the task reads the URL from serviceStr.
		downLoadTask.execute("");
	}

	private void sendDownloadNotification() {
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		RemoteViews rv = new RemoteViews(mContext.getPackageName(),
				R.layout.window_download);
		// Tapping the progress notification targets this dialog's class as an activity.
		Intent intent = new Intent(mContext, this.getClass());
		PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, 0);
		notification = new Notification.Builder(mContext)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(rv).setContentIntent(pi).build();
		notification.tickerText = "下载中";
		notification.when = System.currentTimeMillis();
		rv.setTextViewText(
				R.id.tv_titleInfo,
				mContext.getResources().getString(R.string.app_name) + "新版本");
		// The second line of the notification shows the start time as hour:minute.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		rv.setTextViewText(R.id.tv_titleInfo1,
				simpleDateFormat.format(new Date()));
		nm.notify(1, notification);

	}

	private void updateNotification(int count) {
		// At 100 or more the notification is removed instead of being drawn full.
		if (count < 100) {
			notification.contentView.setProgressBar(R.id.uploadbar, 100, count,
					false);
			nm.notify(1, notification);
		} else {
			nm.cancel(1);
		}
	}

	// 异步请求
	class DownLoadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			BufferedRandomAccessFile raf = null;
			InputStream ins = null;
			HttpURLConnection conn = null;
			try {
				String httpUrl = serviceStr;
				URL url = new URL(httpUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// 获取文件大小
				int length = conn.getContentLength();
				Message msg = new Message();
				msg.what = 0;
				msg.getData().putInt("TOTALSIZE", length);
				msg.getData().putString("APKSIZE",
						FileUtils.byteCountToDisplaySize(length));
				mHandler.sendMessage(msg);
				// 创建输入流
				ins = conn.getInputStream();
				File file = new File(mSavePath);
				if (!file.exists()) {
					file.mkdir();
				}
				// For example, a URL ending in "/files/app.apk" gives "app.apk"; any old copy is
				// deleted first so the new file starts empty.
				fileName = serviceStr
						.substring(serviceStr.lastIndexOf("/") + 1);
				File aa = new File(mSavePath, fileName);
				if (aa.exists()) {
					aa.delete();
				}
				File ApkFile = new File(mSavePath, fileName);
				raf = new BufferedRandomAccessFile(ApkFile, "rw");
				// Reads 6 KB at a time; with a progress message every 30 reads, the UI is updated
				// at most once per 180 KB.
				int bufferCount = 1024 * 6;
				byte buffer[] = new byte[bufferCount];
				int readSize = 0;
				int i = 0;
				do { // 读取文件
					length = ins.read(buffer);
					readSize = length + readSize;
					i++;
					if (i % 30 == 0) {
						msg = new Message();
						msg.what = 1;
						msg.getData().putInt("size", readSize);
						mHandler.sendMessage(msg);
					}
					// read returns -1 at the end of the stream; completion is signalled and the
					// loop left before that value reaches write.
					if (length <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(2);
						break;
					}
					raf.write(buffer, 0, length);
				} while (!cancelUpdate);
				ins.close();
				raf.close();
				conn.disconnect();
			} catch (FileNotFoundException e) {
				mHandler.sendEmptyMessage(5);
			} catch (ConnectException e) {
				mHandler.sendEmptyMessage(4);
			} catch (MalformedURLException e) {
				mHandler.sendEmptyMessage(3);
			} catch (IOException e) {
				mHandler.sendEmptyMessage(3);
			} catch (Exception e) {
				mHandler.sendEmptyMessage(3);
			} finally {
				try {
					if (ins != null) {
						ins.close();
						if (raf != null) {
							raf.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// 异步请求失败后
		@Override
		protected void onCancelled() {
			// Called directly by the handler and by the cancel button, not only by AsyncTask;
			// setting the flag stops the read loop at its next check.
			cancelUpdate = true;
			if(isForce){
				quit();
			}
			super.onCancelled();
		}
	}
	
	/**
	 * Logs out, finishes every tracked activity and then kills the process, so nothing after this
	 * call runs.
	 */
	public void quit() {
		LoginUtil.logoutWithTip(new String[] { "no" });
		ActivityManager.finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

}
