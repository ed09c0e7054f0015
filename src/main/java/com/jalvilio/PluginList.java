package com.jalvilio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONArray;

/**
 * 版本更新与插件清单：提示新版本、下载安装包(DownloadTask)并安装，跳过的版本记在appRunInfo中
 */
public class PluginList {

	/** 对话框显示状态的锁 */
	public static final Object lock = new Object();
	/** 更新对话框正在显示 */
	public static boolean showing = false;
	/** 版本检查进行中 */
	public static boolean isChecking = false;

	/**
	 * Static so getMyPluginList works without an instance. Set by the most recent constructor.
	 */
	private static Context appContext;

	public Context context;
	UpdateInfo updateInfo;
	/** 下载进度 0-100 */
	int progress;
	/** 下载取消 */
	boolean cancelled = false;
	private ProgressBar progressBar;
	private AlertDialog progressDialog;

	/** 下载进度：1 进度变化，0 下载完成 */
	final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// what 1 moves the bar only once the dialog's bar exists. 0 closes the dialog and
			// starts the install.
			if (msg.what == 1 && progressBar != null) {
				progressBar.setProgress(progress);
			} else if (msg.what == 0) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				installApk();
			}
		}
	};

	public PluginList(Context context) {
		this.context = context;
		appContext = context.getApplicationContext();
	}

	/**
	 * 安装包下载目录(以/结尾)
	 */
	public static String getDownloadDir() {
		// Ends with / because installApk appends the file name directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/sshion/download/";
	}

	/**
	 * 已安装的插件(files/plugins下的目录名)
	 */
	public static JSONArray getMyPluginList() {
		JSONArray list = new JSONArray();
		if (appContext == null) {
			return list;
		}
		// Only directories count. Plain files are ignored, and a missing plugins folder gives an
		// empty list.
		File[] dirs = new File(appContext.getFilesDir(), "plugins").listFiles();
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					list.put(dir.getName());
				}
			}
		}
		return list;
	}

	/**
	 * 记录是否跳过这次的版本
	 */
	static void skipUpdate(PluginList owner, boolean skip) {
		SharedPreferences sp = owner.context.getSharedPreferences("appRunInfo", AppUtil.getPrefsMode());
		// Not skipping writes "", which clears an earlier skipped version.
		sp.edit().putString("skipVersion", skip && owner.updateInfo != null ? owner.updateInfo.versionName : "").commit();
	}

	static boolean isSkipped(Context context, String versionName) {
		// Only an exact version name match counts as skipped. A null name is never skipped.
		return versionName != null && versionName.equals(
				context.getSharedPreferences("appRunInfo", AppUtil.getPrefsMode()).getString("skipVersion", ""));
	}

	/**
	 * 确认更新：显示进度并开始下载
	 */
	static void onConfirmClicked(PluginList owner) {
		owner.progressBar = new ProgressBar(owner.context, null, android.R.attr.progressBarStyleHorizontal);
		owner.progressBar.setMax(100);
		owner.progressDialog = new AlertDialog.Builder(owner.context).setTitle("正在下载 " + owner.updateInfo.versionName)
				.setView(owner.progressBar).setCancelable(false).show();
		// Reset before the thread starts, so a cancel from an earlier download does not stop this
		// one.
		owner.cancelled = false;
		new Thread(new DownloadTask(owner)).start();
	}

	/**
	 * 提示有新版本
	 */
	void showUpdate(UpdateInfo info) {
		// Only one update dialog at a time; a call while one is showing is dropped.
		synchronized (lock) {
			if (showing) {
				return;
			}
			showing = true;
		}
		this.updateInfo = info;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("发现新版本 " + info.versionName)
				.setMessage(info.description).setCancelable(false)
				.setPositiveButton("立即更新", new StateOnceClickListener(this, new Hashtable()));
		// With forceUpdate above zero the only other choice is to quit, not to postpone.
		if (info.forceUpdate > 0) {
			builder.setNegativeButton("退出", new KillProcessListener(this));
		} else {
			builder.setNegativeButton("稍后", new ExitAfterDismissListener(this));
		}
		builder.show();
	}

	void showMessage(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	void installApk() {
		File apk = new File(getDownloadDir() + updateInfo.fileName);
		if (!apk.exists()) {
			showMessage("安装包不存在");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
