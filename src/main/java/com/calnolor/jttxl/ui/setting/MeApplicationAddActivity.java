/*
 * Shows a grid of the user's apps: apps listed by the server (remoteApps), then installed apps
 * recorded in the local cache (localApps), then a trailing "add" tile, all copied into displayList
 * in that order. onCreate loads the cached apps and registers a package add/remove receiver. It
 * then starts GetApplicationTask, which fetches the server list and FTP settings and builds the
 * adapter. A tap or long press stores the tile's position in selectedIndex; the receiver later
 * reads it to update that entry after the system installs or removes an app. The cache value under
 * Constant.APP_CACHE_KEY is a ";"-separated list of ","-separated fields with the package name
 * first, and removeFromCache, loadCachedApps, findPackageById and cleanInvalidCache all parse it
 * the same way.
 */
package com.calnolor.jttxl.ui.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.service.checkUpAddressUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.applicationSequare.ApkUtils;
import com.calnolor.jttxl.ui.applicationSequare.ApplicationSquareActivity;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownLoadCustomDialog;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.applicationSequare.more.AppDetailActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeApplicationAddActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout leftButton;
	LinearLayout rightButton;
	private TextView titleText;
	GridView gridView;
	/**
	 * Raw display height in pixels, read once in onCreate; initViews uses more than 1900 to choose
	 * four grid columns instead of three.
	 */
	int screenHeight = 0;// 屏幕高度
	private int pageIndex = 1;
	/**
	 * Only page 1 is ever requested, so this size asks the server for up to 100000 entries in one
	 * response.
	 */
	private int pageSize = 100000;
	private IntentFilter intentFilter;
	ApkListAdapter adapter;
	LoadingDialog loadingDialog;
	private File apkDir;
	/** 向用户显示的APP列表 */
	private List<Map<String, Object>> displayList = new ArrayList<Map<String, Object>>();
	/** 本地APP集合 **/
	private List<Map<String, Object>> localApps = new ArrayList<Map<String, Object>>();
	/** 服务器端APP集合 **/
	private List<Map<String, Object>> remoteApps = new ArrayList<Map<String, Object>>();
	private ACache cache;

	private ProgressBar progressBar;
	private TextView percentText, sizeText;
	/**
	 * Download dialog and task are replaced on each startDownloadTask call; the cancel listener
	 * and progressHandler always act on the latest ones.
	 */
	private Dialog downloadDialog;
	private DownLoadAsync downloadTask;
	private DecimalFormat sizeFormat;
	/**
	 * FTP settings stay empty until GetApplicationTask parses the server response; they are passed
	 * to AppDetailActivity and used by DownLoadAsync, where an empty port makes parseInt throw and
	 * the task returns a null status.
	 */
	String ftpIp = "";
	String ftpPort = "";
	String ftpUsername = "";// 登录名称
	String ftpPassword = "";// 登录密码
	/**
	 * Position in displayList of the last tapped or long-pressed tile, defaulting to 0;
	 * packageReceiver assumes the install or uninstall it receives belongs to this tile.
	 */
	private int selectedIndex;
	/**
	 * Runs on the main thread and receives ContinueFTP.MessageObj progress reports; the bar value
	 * is the downloaded-to-total ratio times 100, truncated to int, and the dialog closes once
	 * that value is exactly 100.
	 */
	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
			int temp = (int) (obj.downloadedMegabytes / obj.totalMegabytes * 100.0);
			progressBar.setProgress(temp);
			// DecimalFormat "###.##" keeps at most two decimals, so the two labels read like
			// "12.5M/" and "40M".
			percentText.setText(sizeFormat.format(obj.downloadedMegabytes) + "M/");
			sizeText.setText(sizeFormat.format(obj.totalMegabytes) + "M");
			if (100 == temp) {
				if (downloadDialog != null) {
					downloadDialog.dismiss();
				}
			}
		}

	};

	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An install only updates the list when selectedIndex points into the remoteApps part
			// of displayList; the entry becomes installed (2), and the user is offered deletion of
			// the downloaded APK.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && selectedIndex >= 0 && selectedIndex < remoteApps.size()) {
				Map<String, Object> map = remoteApps.get(selectedIndex);
				map.put("is_installed", 2);

				String path = intent.getDataString();
				// The data string has the form "package:<name>", so the part after the colon is
				// the package; for example "package:a.b.c" gives "a.b.c".
				String temp[] = path.split(":");
				String pkg = temp[1];
				map.put("package_info", pkg);
				Map<String, Object> info = ApkUtils.getInstalledAppInfo(MeApplicationAddActivity.this, pkg);
				// The label of the installed app, not the server name, is passed to
				// showDeleteDialog, which builds the APK file name from it.
				String appName = info.get("app_name").toString();

				showDeleteDialog(appName, selectedIndex);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				// For a remote tile the status falls back to 1 if the downloaded APK is still
				// inside apkDir, otherwise to 0.
				if (selectedIndex <= remoteApps.size() - 1) {
					String appName = displayList.get(selectedIndex).get("app_name").toString();
					File file = new File(apkDir.getAbsoluteFile() + File.separator + appName + ".apk");
					if (isInApkDir(file) && file.exists()) {
						displayList.get(selectedIndex).put("is_installed", 1);
					} else {
						displayList.get(selectedIndex).put("is_installed", 0);
					}
				} else {
					// Indexes past the remote part map into localApps; the cache entry is dropped
					// only when that tile's package equals the removed package, so removing an
					// unrelated app leaves the cache as it is.
					int localIndex = selectedIndex - remoteApps.size();
					String removedPkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
					if (localIndex >= 0 && localIndex < localApps.size() && localApps.get(localIndex).get("package_info").toString().equals(removedPkg)) {
						removeFromCache(removedPkg);
					}
					// 刷新displayList
					displayList.clear();
					displayList.addAll(remoteApps);
					displayList.addAll(localApps);
					// 添加"＋"图标
					Map<String, Object> addMap = new HashMap<String, Object>();
					addMap.put("app_name", "add");
					addMap.put("app_icon", R.drawable.application_add);
					addMap.put("is_installed", 2);
					addMap.put("flag", 2);
					displayList.add(addMap);

				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_application_layout);
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// Folder for downloaded APKs; every file path built from an app name is checked with
		// isInApkDir against it before it is written, renamed or deleted.
		apkDir = new File(Constant.FILE_ROOT_PATH + "ApplicationPreset");
		if (!apkDir.exists()) {
			apkDir.mkdirs();
		}
		cache = ACache.get(this);
		screenHeight = display.getHeight();

		sizeFormat = new DecimalFormat("###.##");
		// 加载本地应用
		loadCachedApps();
		// 注册应用安装／卸载监听器。
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(packageReceiver, intentFilter);
		showLoadingDialog();
		// onPostExecute runs on the main thread and cannot run before onCreate returns, so
		// gridView is already set by initViews when the task builds the adapter.
		new GetApplicationTask().execute();
		initViews();
		initTitle();
		setListeners();
	}

	/**
	 * Rebuilds the cache string, keeping only entries whose first field differs from packageInfo,
	 * so duplicates are all removed; for example "a,1;b,1;a,0" minus "a" becomes "b,1". A null or
	 * empty cache is left untouched.
	 */
	public void removeFromCache(String packageInfo) {
		String cached = cache.getAsString(Constant.APP_CACHE_KEY);
		if (cached == null || "".equals(cached)) {
		} else {
			String[] mCache = cached.split(";");
			cached = "";
			for (int i = 0; i < mCache.length; i++) {
				if (!packageInfo.equals(mCache[i].split(",")[0])) {
					if ("".equals(cached)) {
						cached += mCache[i];
					} else {
						cached += ";" + mCache[i];
					}
				}
			}
			cache.put(Constant.APP_CACHE_KEY, cached);
		}
	}

	/**
	 * Deletion is confined to apkDir, and the success toast appears even when no file was found;
	 * the negative button only closes the dialog.
	 */
	public void showDeleteDialog(final String appName, final int index) {
		AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("您下载了" + appName + "文件，您是否要删除节省空间").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				File file = new File(apkDir.getAbsolutePath() + File.separator + appName + ".apk");
				if (isInApkDir(file) && file.exists()) {
					file.delete();
				}
				Toast.makeText(MeApplicationAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	private void setListeners() {
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// 取消应用安装卸载监听器
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		rightButton.setVisibility(View.INVISIBLE);
		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		gridView = (GridView) findViewById(R.id.gridview);

		// Screens taller than 1900 pixels get four columns, all others three.
		if (screenHeight > 1900) {
			gridView.setNumColumns(4);
		} else {
			gridView.setNumColumns(3);
		}
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER);

	}

	/**
	 * 加载本地应用
	 */
	private void loadCachedApps() {
		// Entries are pruned by cleanInvalidCache first, then re-read, so only entries that passed
		// that check are parsed here.
		localApps.clear();
		cleanInvalidCache();
		String cached = cache.getAsString(Constant.APP_CACHE_KEY);
		if (cached != null && !"".equals(cached)) {
			String[] mCache = cached.split(";");
			// A second cache value under the same key plus "1"; any entry whose package text
			// appears anywhere in it (a substring match) is skipped.
			String preset = cache.getAsString(Constant.APP_CACHE_KEY + "1") == null ? "" : cache.getAsString(Constant.APP_CACHE_KEY + "1");
			for (int i = 0; i < mCache.length; i++) {
				try {
					String entry = mCache[i];
					String[] appInfo = entry.split(",");
					// Entries with four fields or fewer are cut from the cache string, and the
					// doubled separator left behind is collapsed to one.
					if (appInfo.length <= 4) {// 清除字段不全的缓存项
						cached = cached.replaceAll(entry, "");
						cached = cached.replaceAll(";;", ";"); // 清除畸形
						cache.put(Constant.APP_CACHE_KEY, cached);
						continue;
					}

					Map<String, Object> map = new HashMap<String, Object>();
					// 缓存中的本地应用
					if ("1".equals(appInfo[1]) && !preset.contains(appInfo[0])) { // 类型为本地应用

						Map<String, Object> apkInfo = ApkUtils.getInstalledAppInfo(this, appInfo[0]);
						if (!apkInfo.isEmpty()) {
							map.put("app_id", appInfo[appInfo.length - 1]);
							map.put("flag", 1);
							map.put("is_installed", 2);
							map.put("app_icon", apkInfo.get("app_icon"));
							map.put("package_info", appInfo[0]);
							map.put("app_name", apkInfo.get("app_name").toString());
							localApps.add(map);

						}
					}

				} catch (Exception e) {
				}
			}
		}
	}

	private void initTitle() {
		titleText.setText(R.string.me_application);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Matches appId against the third field of each entry, so the last matching entry wins and
	 * null is returned when nothing matches; an entry with fewer than three fields makes
	 * appInfo[2] throw.
	 */
	public String findPackageById(String appId) {
		String packageInfo = null;
		String cached = cache.getAsString(Constant.APP_CACHE_KEY);
		if (cached != null && !"".equals(cached)) {
			String[] mCache = cached.split(";");

			for (int i = 0; i < mCache.length; i++) {
				String[] appInfo = mCache[i].split(",");
				if (appId.equals(appInfo[2])) {
					packageInfo = appInfo[0];
				}
			}
		}

		return packageInfo;

	}

	/**
	 * Iterates over the cache as it was on entry, while each removeFromCache call re-reads and
	 * rewrites the stored value. An entry with more than three fields is kept while its package is
	 * installed or its APK file, named by the fourth field, exists; a shorter entry is kept only
	 * while installed.
	 */
	public void cleanInvalidCache() {
		String cached = cache.getAsString(Constant.APP_CACHE_KEY);
		if (cached == null || "".equals(cached)) {
			return;
		}
		String[] mCache = cached.split(";");

		for (int i = 0; i < mCache.length; i++) {

			String[] appInfo = mCache[i].split(",");
			Map<String, Object> mapTemp = ApkUtils.getInstalledAppInfo(this, appInfo[0]);
			Map<String, Object> map = (HashMap<String, Object>) mapTemp;
			if (appInfo.length > 3) { // 远程应用
				if (map.isEmpty() && !isApkDownloaded(appInfo[3])) {
					removeFromCache(appInfo[0]);
				}
			} else {// 本地应用
				if (map.isEmpty()) {
					removeFromCache(appInfo[0]);
				}
			}

		}
	}

	/**
	 * Returns false when there is no SD card path or the named file is absent from the
	 * ApplicationSquare folder.
	 */
	private Boolean isApkDownloaded(String ftpUrl) {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
		} else {
			String appDirPath = Constant.FILE_ROOT_PATH + "/ApplicationSquare";
			File dir = new File(appDirPath);
			String fileName = ftpUrl;
			File apkFile = new File(dir.getAbsolutePath() + "/" + fileName);
			if (apkFile.exists()) { // 文件存在
				return true;
			}
		}
		return false;
	}

	/**
	 * Comparing canonical paths means a name containing ".." that resolves outside apkDir is
	 * rejected; the trailing separator keeps a sibling folder whose name merely starts with the
	 * same text from matching. Any IOException counts as outside.
	 */
	private boolean isInApkDir(File file) {
		try {
			String base = apkDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The progress views are looked up only after show(), since the dialog's view tree exists from
	 * then on; cancelling re-enables the application flag and cancels the running task.
	 */
	private void showDownloadDialog() {
		downloadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
		downloadDialog.show();
		View view = downloadDialog.getWindow().getDecorView();
		progressBar = (ProgressBar) view.findViewById(R.id.progresssBar_id);
		percentText = (TextView) view.findViewById(R.id.down_percent_value);
		sizeText = (TextView) view.findViewById(R.id.down_remote_value);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadTask != null) {
					VWeChatApplication.getInstance().enabledFlag = true;
					downloadTask.onCancelled();
				}
			}
		});
	}

	/**
	 * Called with a displayList position from NetworkConfirmListener; without an SD card only a
	 * toast is shown.
	 */
	void startDownloadTask(int i) {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			showDownloadDialog();
			downloadTask = new DownLoadAsync();
			downloadTask.execute(i);
		}
	}

	private class DownLoadAsync extends AsyncTask<Integer, Void, DownloadStatus> {

		private int index;
		private File downloadFile;

		/**
		 * Downloads into "<name>_.apk" inside apkDir; onPostExecute renames it to "<name>.apk" on
		 * success. A null result comes back when the path leaves apkDir or when anything in the
		 * connection, login or download throws.
		 */
		@Override
		protected DownloadStatus doInBackground(Integer... params) {
			index = params[0];
			DownloadStatus status = null;
			try {
				Integer finalPort = Integer.parseInt(ftpPort);
				String username = null;
				String password = null;
				if (!"".equals(ftpUsername) && !"".equals(ftpPassword)) {
					username = new String(Base64.decode(ftpUsername));
					password = new String(Base64.decode(ftpPassword));
				}
				ContinueFTP continuePTR = new ContinueFTP(progressHandler);
				continuePTR.connectAndLogin(ftpIp, finalPort, username, password);
				String remoteFileName = displayList.get(index).get("ftpUrl").toString();
				remoteFileName = remoteFileName.substring(remoteFileName.lastIndexOf("/") + 1);
				String url = displayList.get(index).get("ftpUrl").toString();
				downloadFile = new File(apkDir.getAbsolutePath() + "/" + displayList.get(index).get("app_name") + "_.apk");
				if (!isInApkDir(downloadFile)) {
					continuePTR.disconnect();
					return null;
				}
				status = continuePTR.downloadFile(url, downloadFile.getAbsolutePath());
				continuePTR.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		@Override
		protected void onPostExecute(DownloadStatus status) {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			if (status != null) {

				if (status == DownloadStatus.Remote_File_Noexist) {
					UIHelper.showToast(MeApplicationAddActivity.this, "远程文件不存在");
				} else if (status == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.showToast(MeApplicationAddActivity.this, "本地已经存在此文件");
				} else if (status == DownloadStatus.Download_From_Break_Success) {
					UIHelper.showToast(MeApplicationAddActivity.this, "断点续传下载成功");
					String fName = apkDir.getAbsolutePath() + File.separator + displayList.get(index).get("app_name") + ".apk";
					File fNewPath = new File(fName);
					if (isInApkDir(fNewPath)) {
						downloadFile.renameTo(fNewPath);
					}
					UIHelper.showToast(MeApplicationAddActivity.this, "下载成功");
					displayList.get(index).put("is_installed", 1);
					adapter.notifyDataSetChanged();
				} else if (status == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.showToast(MeApplicationAddActivity.this, "断点续传下载失败");
				} else if (status == DownloadStatus.Download_New_Success) {
					String fName = apkDir.getAbsolutePath() + File.separator + displayList.get(index).get("app_name") + ".apk";
					File fNewPath = new File(fName);
					if (isInApkDir(fNewPath)) {
						downloadFile.renameTo(fNewPath);
					}
					UIHelper.showToast(MeApplicationAddActivity.this, "下载成功");
					displayList.get(index).put("is_installed", 1);
					adapter.notifyDataSetChanged();
				} else if (status == DownloadStatus.Download_New_Failed) {
					UIHelper.showToast(MeApplicationAddActivity.this, "下载失败");
				}
			}
			super.onPostExecute(status);
		}

		@Override
		public void onCancelled() {
			cancel(true);
		}

	}

	/**
	 * The freeLoginMap entry comes from the "allApk" array: element 0 is the isFreeLogin value and
	 * element 1 the token. "0" launches plainly, "1" fetches a fresh token first, any other value
	 * launches with the stored token extras when present, and a missing entry launches plainly.
	 */
	private void openApp(String packageName, String appId) {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(MeApplicationAddActivity.this, R.string.sd_null);
		} else {
			String appDirPath = Constant.FILE_ROOT_PATH + "ApplicationSquare";
			File dir = new File(appDirPath);
			if (!dir.exists()) { // 判断文件是否存在
				if (!dir.mkdirs()) {
					UIHelper.showToast(MeApplicationAddActivity.this, "文件不存在");
					return;
				}
			}
			String[] n = VWeChatApplication.getInstance().freeLoginMap.get(appId);
			if (n != null && n.length > 0) {
				if ("0".equals(n[0])) {
					checkUpAddressUtil.startAppOrDetail(this, AppUtils.getLaunchIntentForPackage(ctx, packageName), "system", appId);
				} else if ("1".equals(n[0])) {
					// 免登陆

					launchWithToken(packageName,appId); // 得到token，启动免登陆流程
				} else {
					Intent intent = AppUtils.getLaunchIntentForPackage(ctx, packageName);
					if (n.length > 1) {
						intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName()); // 手机号
						intent.putExtra("FromUserId", LoginUtil.getMemberId(MeApplicationAddActivity.this));
						intent.putExtra("token", n[1]);// token
						intent.putExtra("src", "v");// 来源
					}
					checkUpAddressUtil.startAppOrDetail(this, intent, "system", appId);
				}
			} else {
				checkUpAddressUtil.startAppOrDetail(this, AppUtils.getLaunchIntentForPackage(ctx, packageName), "system", appId);
			}

		}
	}

	/**
	 * Opens the system uninstall screen; the outcome reaches this activity only through
	 * packageReceiver.
	 */
	public void uninstallApp(String packageName) {
		Uri packageURI = Uri.parse("package:" + packageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// 刷新displayList
		displayList.clear();
		loadCachedApps();
		displayList.addAll(remoteApps);
		displayList.addAll(localApps);
		// 添加"＋"图标
		Map<String, Object> addMap = new HashMap<String, Object>();
		addMap.put("app_name", "add");
		addMap.put("app_icon", R.drawable.application_add);
		addMap.put("is_installed", 2);
		addMap.put("flag", 2);
		displayList.add(addMap);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends one form request for the whole list; an "offline" response shows the offline tips, and
	 * the rest is processed only when detect returns true.
	 */
	class GetApplicationTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("pageIndex", String.valueOf(pageIndex));
			paramMap.put("pageSize", String.valueOf(pageSize));
			paramMap.put("isTop", "1");
			paramMap.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
			String response = URLClientUtil.postForm(paramMap, URLConnect.getSysUrl(getApplicationContext()) + "appSquare.do?act=getApplicationList");
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (result != null && result.equals("offline")) {
				showOffLineTis(MeApplicationAddActivity.this);
				return;
			}
			if (detect(MeApplicationAddActivity.this)) {

				if (result == null) {
					Toast.makeText(MeApplicationAddActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					ftpIp = jsonObject.getString("ip");
					ftpPort = jsonObject.getString("port");
					// If either value is not valid Base64, the catch leaves the FTP login fields
					// as they were.
					try {
						ftpUsername = new String(Base64.decode(jsonObject.getString("username")));
						ftpPassword = new String(Base64.decode(jsonObject.getString("password")));
					} catch (IllegalArgumentException e) {
					}

					JSONArray array = jsonObject.getJSONArray("appList");
					// Each server app gets flag 0. is_installed is 1 when its APK is in apkDir but
					// the package is not installed, and 2 when it is installed or found in the
					// cache. Otherwise it is 0.
					for (int i = 0; i < array.length(); i++) {
						JSONObject app = array.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("app_id", app.getString("id"));
						map.put("app_name", app.getString("name"));
						map.put("app_icon", app.getString("logo"));
						map.put("ftpUrl", app.getString("ftpUrl"));
						map.put("isFreeLogin", app.getString("isFreeLogin"));
						map.put("token", app.getString("token"));
						map.put("flag", 0);
						String appNameInRemote = app.getString("name");
						// 判断是否已下载并安装
						File file = new File(apkDir.getAbsoluteFile() + File.separator + appNameInRemote + ".apk");
						if (isInApkDir(file) && file.exists()) {
							String path = ApkUtils.getApkArchiveName(MeApplicationAddActivity.this, file);
							Map<String, Object> temp = ApkUtils.getInstalledAppInfo(MeApplicationAddActivity.this, path);
							if (temp.isEmpty()) {
								map.put("is_installed", 1);
							} else {
								map.put("is_installed", 2);
								map.put("package_info", temp.get("package_info"));
							}
						} else {
							String packageInfo = findPackageById(appNameInRemote);
							if (packageInfo != null) {
								map.put("is_installed", 2);
								map.put("package_info", packageInfo);
							} else {
								map.put("is_installed", 0);
							}
						}
						// remoteApps is appended to, not cleared, so the task relies on running
						// once per onCreate.
						remoteApps.add(map);
					}
					JSONArray allApkArray = jsonObject.getJSONArray("allApk");
					for (int i = 0; i < allApkArray.length(); i++) {
						JSONObject allApk = allApkArray.optJSONObject(i);
						String key = allApk.getString("id");
						String[] values = new String[] { allApk.getString("isFreeLogin"), allApk.getString("token") };
						VWeChatApplication.getInstance().freeLoginMap.put(key, values);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				adapter = new ApkListAdapter(MeApplicationAddActivity.this);
				gridView.setAdapter(adapter);
			}
			
		}

	}

	/**
	 * Returns the download label when there is no SD card, the folder can't be made or the file is
	 * missing. If reading the package name fails but the version code succeeds, packageInfo is
	 * null and the result becomes the install label. compareInstalledVersion returning 0 or 2
	 * gives the watch label, 1 gives install, and any other value leaves an empty string.
	 */
	private String getAppStatus(String ftpUrl) {
		String status = "";
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			status = getResources().getString(R.string.downLoad);
			return status;
		} else {
			String appDirPath = Constant.FILE_ROOT_PATH + "/ApplicationPreset";
			File dir = new File(appDirPath);
			if (!dir.exists()) { // 判断文件是否存在
				if (!dir.mkdirs()) {
					status = getResources().getString(R.string.downLoad);
					return status;
				}
			}
			String fileName = ftpUrl;
			if (ftpUrl != null && ftpUrl.contains("/")) {
				fileName = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
			}
			File apkFile = new File(dir.getAbsolutePath() + "/" + fileName);

			if (!apkFile.exists()) { // 文件不存在
				status = getResources().getString(R.string.downLoad);
				return status;
			}
			String packageInfo = null;
			try {
				packageInfo = ApkUtils.getInstance(this).getPackageNameFromApk(apkFile);
				status = "";
			} catch (Exception e) {
				status = getResources().getString(R.string.downLoad);
				packageInfo = null;
			}
			try {
				int apkVersionCode = ApkUtils.getInstance(this).getVersionCodeFromApk(apkFile);

				if (packageInfo == null) {
					status = getResources().getString(R.string.install);
				} else {

					int result = ApkUtils.getInstance(this).compareInstalledVersion(getPackageManager(), packageInfo, apkVersionCode);

					if (result == 0) {
						status = getResources().getString(R.string.watch);
					} else if (1 == result) {
						status = getResources().getString(R.string.install);
					} else if (2 == result) {
						status = getResources().getString(R.string.watch);
					}
				}
			} catch (Exception e) {
				status = getResources().getString(R.string.downLoad);
			}
			return status;

		}
	}

	/**
	 * Passes through any of the three status labels unchanged and turns every other string into
	 * ""; a null argument would throw.
	 */
	public String normalizeStatus(String status) {
		if (status.equals(getResources().getString(R.string.downLoad))) {
			status = getResources().getString(R.string.downLoad);
		} else if (status.equals(getResources().getString(R.string.watch))) {
			status = getResources().getString(R.string.watch);
		} else if (status.equals(getResources().getString(R.string.install))) {
			status = getResources().getString(R.string.install);
		} else {
			status = "";
		}
		return status;
	}

	class ApkListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		Context context;

		/**
		 * Building the adapter rebuilds displayList, so its positions match the tiles the grid
		 * shows.
		 */
		public ApkListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
			displayList.clear();
			displayList.addAll(remoteApps);
			displayList.addAll(localApps);
			Map<String, Object> addMap = new HashMap<String, Object>();
			addMap.put("app_name", "add");
			addMap.put("app_icon", R.drawable.application_add);
			addMap.put("is_installed", 2);
			addMap.put("flag", 2);
			displayList.add(addMap);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ChatHolder holder;
			if (convertView == null) {
				holder = new ChatHolder();
				convertView = inflater.inflate(R.layout.me_application_gridviw_item, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_function_choice);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_function_choice);
				holder.takeUpView = (TextView) convertView.findViewById(R.id.tv_take_up);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_function_delete);
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}
			// The position is stored as the icon's tag so the shared click listeners can find the
			// entry after the view is recycled.
			holder.iconView.setTag(position);
			Map<String, Object> map = displayList.get(position);
			Bitmap iconPanelSize;
			// The panel bitmap's height is used as both width and height, giving every icon the
			// same square size.
			iconPanelSize = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_shade_pressed1);
			int iconWidth = iconPanelSize.getHeight();
			holder.iconView.setLayoutParams(new FrameLayout.LayoutParams(iconWidth, iconWidth));
			holder.deleteView.setVisibility(View.GONE);
			// flag 0 is a server app with an icon URL, 1 a cached local app with a Drawable, 3 and
			// 4 fixed entries with bundled icons, and anything else (the add tile uses 2) shows
			// the take-up text instead of a name.
			if ("0".equals(map.get("flag").toString())) {
				holder.takeUpView.setVisibility(View.GONE);
				holder.nameView.setText(String.valueOf(map.get("app_name")));
				holder.iconView.setBackgroundResource(R.drawable.application_default_icon);// 设置背景图
				String iconUrl = map.get("app_icon").toString();
				if (StringUtils.isNotEmpty(iconUrl)) {
					ImageLoaderUtil.displayImage(URLConnect.resolveUrl(iconUrl), holder.iconView);
				}
			} else if ("1".equals(map.get("flag").toString())) {
				holder.takeUpView.setVisibility(View.GONE);
				holder.nameView.setText(String.valueOf(map.get("app_name")));
				holder.iconView.setBackgroundDrawable((Drawable) map.get("app_icon"));
			} else if ("3".equals(map.get("flag").toString())) {
				holder.takeUpView.setVisibility(View.GONE);
				holder.nameView.setText(String.valueOf(map.get("app_name")));
				holder.iconView.setBackgroundResource(R.drawable.application_grouplogin_icon);
			} else if ("4".equals(map.get("flag").toString())) {
				holder.takeUpView.setVisibility(View.GONE);
				holder.nameView.setText(String.valueOf(map.get("app_name")));
				holder.iconView.setBackgroundResource(R.drawable.qly);
			}

			else {
				holder.takeUpView.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.GONE);
				holder.iconView.setBackgroundResource(R.drawable.application_add);
			}
			holder.iconView.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					int posi = (Integer) v.getTag();
					selectedIndex = (Integer) v.getTag();
					HashMap<String, Object> app = (HashMap<String, Object>) displayList.get(posi);
					Intent intent = new Intent(MeApplicationAddActivity.this, AppDetailActivity.class);
					intent.putExtra("app_id", app.get("app_id") + "");
					intent.putExtra("app_name", app.get("app_name") + "");
					intent.putExtra("app_type", true);
					intent.putExtra("FTP_INFO_IP", ftpIp);
					intent.putExtra("FTP_INFO_PORT", ftpPort);
					intent.putExtra("FTP_INFO_USER", ftpUsername);
					intent.putExtra("FTP_INFO_PWD", ftpPassword);
					// An entry whose category is "1" opens its ftpUrl in a browser before any flag
					// check.
					if ("1".equals(app.get("category"))) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.get("ftpUrl").toString())));
						return;
					}
					// flag 0 opens the detail screen with the computed status, flag 1 launches the
					// installed app, flags 3 and 4 open fixed web pages, and the add tile opens
					// ApplicationSquareActivity and closes this screen.
					if ("0".equals(app.get("flag").toString())) {
						intent.putExtra("app_status", normalizeStatus(getAppStatus(app.get("ftpUrl") + "")));
						startActivity(intent);
					} else if ("1".equals(app.get("flag").toString())) {
						openApp(displayList.get(selectedIndex).get("package_info").toString(), displayList.get(selectedIndex).get("app_id").toString());
					} else if ("3".equals(app.get("flag").toString())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/group/lightapp/lightAppLogin.html")));
					}else if ("4".equals(app.get("flag").toString())) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:10002/LiveVideoServer/html/select.html")));
					}
					
					else {
						Intent intent1 = new Intent(MeApplicationAddActivity.this, ApplicationSquareActivity.class);
						startActivity(intent1);
						MeApplicationAddActivity.this.finish();
					}
				}
			});
			holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View v) {
					Integer posi = (Integer) v.getTag();
					selectedIndex = (Integer) v.getTag();
					HashMap<String, Object> app = (HashMap<String, Object>) displayList.get(posi);
					// The add tile and flag 3 entries ignore long presses; installed entries (2)
					// start an uninstall. false is returned in every case, so the long press is
					// never consumed.
					if ("add".equals(app.get("app_name")) || "3".equals(app.get("flag").toString())) {
						return false;
					} else {
						if ("2".equals(app.get("is_installed").toString())) {

							uninstallApp(app.get("package_info").toString());
							return false;
						}

					}

					return false;
				}
			});
			return convertView;
		}

		private class ChatHolder {

			private ImageView iconView;
			private ImageView deleteView;

			private TextView nameView;
			private TextView takeUpView;
		}

	}

	
		/**
		 * Posts the app id and the user's phone number to the stored SSO address plus
		 * "/SSO/SSO/getToken", or to an empty URL when no address is cached. Only a "result" of
		 * "200" launches the app with the returned token. An empty or null response shows a
		 * network toast, and a parse error shows a retry toast.
		 */
		public void launchWithToken(final String packageName,final String appId){             //获取token接口
			
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		
				AsyncTask<Void, Void, String> at = new AsyncTask<Void, Void, String>() {
		
					@Override
					protected String doInBackground(Void... params) {
						// 请求数据：userName
						String userName =LoginUtil.getCurrentUserName();
						HashMap<String, String> maps = new HashMap<String, String>();
						String url = ACache.get(MeApplicationAddActivity.this).getAsString("SSOURL");
		
						maps.put("squareId", appId);
						maps.put("telNum", userName);
		
						String realUrl = url == null ? "" : url + "/SSO/SSO/getToken";
						String response = URLClientUtil.postForm(maps, realUrl);
		
						return response;
					}
		
					@Override
					protected void onPostExecute(String result) {
						loadingDialog.dismiss();
						try {
							if (!"".equals(result) && result != null) {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("result").equals("200")){
								Intent launcher = AppUtils.getLaunchIntentForPackage(ctx, packageName);
								launcher.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
								launcher.putExtra("FromUserId", LoginUtil.getMemberId(MeApplicationAddActivity.this));
								launcher.putExtra("token", jsonObject.getString("token"));
								launcher.putExtra("src","v");
								checkUpAddressUtil.startAppOrDetail(MeApplicationAddActivity.this, launcher, "system",appId);
		
								} else {
									UIHelper.showToast(MeApplicationAddActivity.this, "数据异常，请重试！");
								}
							} else {
								UIHelper.showToast(MeApplicationAddActivity.this, "连接异常，请检查网络！");
							}
		
		
						} catch (Exception e){
							UIHelper.showToast(MeApplicationAddActivity.this, "连接异常，请重试！");
						}
					}
				};
				at.execute();
			
		}



}
