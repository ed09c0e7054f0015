/*
 * Shows one app-square entry, fetches its details from the server, downloads its package file over
 * FTP with a progress bar, and then installs or opens it. onCreate registers a package add/remove
 * receiver, bindViews reads the intent extras and views, setListeners wires the buttons, and
 * loadAppDetail fetches the entry in the background. On success the entry fills appInfo, and
 * refreshAppStatus sets its action label by checking the local file and the installed package. The
 * buttons pass that label to handleActionClick, which starts a download, installs the file or
 * opens the app. appInfo, the isPreset directory choice and the package lists kept in ACache are
 * shared across these steps.
 */
package com.calnolor.jttxl.ui.applicationSequare.more;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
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
import com.calnolor.jttxl.ui.applicationSequare.ApplicationSquareInfo;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * bindViews must run before setListeners and loadAppDetail, because both use the view fields it
 * assigns. appInfo.getDownOrWatch holds the current action label, which decides what the two
 * action buttons do.
 */
public class AppDetailActivity extends BaseActivity {

	TextView titleText;
	LinearLayout editButton;
	ImageView iconImage;
	TextView nameText;
	TextView sizeText;
	TextView versionText;
	Button downloadButton;
	TextView descriptionText;
	ImageView menuTypeImage;
	GridView imageGrid;
	ScrollView scrollView;
	LinearLayout moreLayout;
	Button downAppButton;
	private IntentFilter intentFilter;

	/**
	 * Screenshot URLs split out of the entry's infoImages field by fillDetailInfo and read by
	 * ImageLoaderAdapter; the shown code only ever appends to it.
	 */
	List<String> imageUrls = new ArrayList<String>();

	/**
	 * Starts out empty apart from the label set from the "app_status" extra. It is refilled from
	 * the server reply and reassigned with refreshAppStatus results, which return the same object
	 * they were given.
	 */
	ApplicationSquareInfo appInfo = new ApplicationSquareInfo();

	private DownLoadAsync downLoadTask;
	private ProgressBar progressBar;

	LinearLayout firstLoadLayout;
	AnimationDrawable loadingAnimation;
	private ImageView welcomeImage;
	Button retryButton;
	LinearLayout loadingAnimLayout;
	LinearLayout contentLayout;
	LinearLayout bottomLayout;
	String emptyText = "";
	/**
	 * Switches the screen between loading, content and failure states by message code: 1 shows
	 * content and the bottom bar; 2, 3 and 4 show the retry button and hide content. Code 2 also
	 * toasts a connection failure and 3 an offline notice, while 4 shows no toast.
	 */
	private Handler statusHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				firstLoadLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				firstLoadLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				loadingAnimLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(AppDetailActivity.this, "连接异常,获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				firstLoadLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				loadingAnimLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(AppDetailActivity.this, "离线模式无法使用此功能，请恢复网络后重新登录！", 1500).show();
				break;
			case 4:
				firstLoadLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				loadingAnimLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Taken from the "app_id" extra and sent as the "id" form field of the detail request.
	 */
	private String appId = null;
	/**
	 * FTP connection settings from intent extras; ftpPort is parsed with Integer.parseInt in
	 * DownLoadAsync, so a null or non-numeric port throws there, is caught, and the download
	 * yields a null status.
	 */
	String ftpIp = "";
	String ftpPort = "";
	String ftpUser = "";
	String ftpPwd = "";
	private ACache cache;
	/**
	 * From the "app_type" extra. It selects the ApplicationPreset or ApplicationSquare subfolder
	 * for every file path. When true, newly installed package names are also added to the list
	 * under Constant.defaultAppDir + "1".
	 */
	boolean isPreset = false;
	LoadingDialog loadingDialog;

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; the receiver stays registered for the whole
		// life of the activity.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back (repeat count 0) is handled: it stops any running download,
		// then closes with the slide animation. All other keys return false and get default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (downLoadTask != null) {
				downLoadTask.onCancelled();
			}
			finish();
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	/**
	 * 0 means the description is collapsed to 3 lines, 1 means it is expanded to 100 lines;
	 * toggled by the more-layout click.
	 */
	int descExpandState = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_info);
		cache = ACache.get(this);
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package add/remove broadcasts carry a "package:" data URI, so the filter needs this
		// scheme or it would never match them.
		intentFilter.addDataScheme("package");
		this.registerReceiver(packageReceiver, intentFilter);
		bindViews();
		setListeners();
		loadAppDetail();
		scrollView.smoothScrollTo(0, 20);

	}

	/**
	 * Also the retry button's handler. It resets the screen to the loading state before each
	 * request so an earlier failure layout does not stay visible.
	 */
	private void loadAppDetail() {
		firstLoadLayout.setVisibility(View.VISIBLE);
		loadingAnimLayout.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		loadingAnimation.start();
		// The background request reduces every outcome to one of three strings: "error",
		// "offline", or the raw JSON. For example, a reply of {"result":"500"} or an unparsable
		// body becomes "error", and any exception also becomes "error".
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String suc = "";
				try {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("id", appId);
					String serUrl = URLConnect.getSysUrl(getApplicationContext()) + "/appSquare.do"
							+ "?act=getApplicationInfo";
					suc = URLClientUtil.postForm(param, serUrl);
					// A null reply fails the first equals test and is caught by the null test
					// after it, so null and "" both become "error".
					if ("".equals(suc) || suc == null) {
						suc = "error";
					}else if(suc.equals("offline")){
						// "offline" is passed on unchanged
					} else {
						JSONObject json = new JSONObject(suc);

						if (json != null) {
							String result = json.getString("result");
							if (result == null || "".equals(result) || !"200".equals(result)) {
								suc = "error";
							}
						}
					}
				} catch (Exception e) {
					suc = "error";
				}
				return suc;
			}

			protected void onPostExecute(String result) {
				showResult(result);
			};

			protected void showResult(String result) {
				// On "error", detect decides the layout: if it returns false, code 4 shows retry
				// with no toast; otherwise code 2 adds the connection toast.
				if (result == null || "error".equals(result)) {
					if (!detect(AppDetailActivity.this)) {
						statusHandler.sendEmptyMessage(4);
					} else {
						statusHandler.sendEmptyMessage(2);
					}
				} else {
					if(result.equals("offline")){
						statusHandler.sendEmptyMessage(3);
					}else{
						// Content is shown before parsing. If parsing then fails, the screen keeps
						// the title and name taken from the intent extras, and the labels keep
						// their earlier values.
						statusHandler.sendEmptyMessage(1);
					try {
						JSONObject json = new JSONObject(result);
						if (json != null) {
							// getString throws when a key is missing, which abandons the rest of
							// the fill silently. Category is forced to "0", so both buttons always
							// take the download/install/open path and never the URL-view path.
							appInfo.setId(StringUtils.defaultIfEmpty(json.getString("id")));
							appInfo.setName(StringUtils.defaultIfEmpty(json.getString("name")));
							appInfo.setCategory("0");
							appInfo.setDescription(StringUtils.defaultIfEmpty(json.getString("description")));
							appInfo.setLogo(StringUtils.defaultIfEmpty(json.getString("logo")));
							appInfo.setFtpUrl(StringUtils.defaultIfEmpty(json.getString("ftpUrl")));
							appInfo.setVersion(StringUtils.defaultIfEmpty(json.getString("version")));
							appInfo.setSize(StringUtils.defaultIfEmpty(json.getString("size")));
							appInfo.setInfoImages(StringUtils.defaultIfEmpty(json.getString("infoImages")));
							appInfo.setIsFreeLogin(StringUtils.defaultIfEmpty(json.getString("isFreeLogin")));
							appInfo.setToken(StringUtils.defaultIfEmpty(json.getString("token")));
							// Must follow setFtpUrl, because refreshAppStatus builds the local
							// file name from the FTP URL.
							appInfo = refreshAppStatus(appInfo);
							fillDetailInfo();
						}
					} catch (Exception e) {
					}
				  }
				}
			}
		}.execute();
	}

	/**
	 * Runs for every package added or removed, not only this entry's package. After each event it
	 * refreshes appInfo from the local file and relabels the buttons.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				if (isPreset) {
					// The preset list is a ";"-joined string of package names; for example "a.b"
					// plus a new "c.d" becomes "a.b;c.d". contains is a substring test on the
					// whole string, not a per-entry match.
					String oldString = cache.getAsString(Constant.defaultAppDir + "1") == null ? "" : cache
							.getAsString(Constant.defaultAppDir + "1");
					String newPkg = intent.getData().getSchemeSpecificPart();
					if (oldString.length() > 0) {
						if (!oldString.contains(newPkg)) {
							cache.put(Constant.defaultAppDir + "1", oldString + ";" + newPkg);
						}
					} else {
						cache.put(Constant.defaultAppDir + "1", newPkg);
					}
				}
				appInfo = refreshAppStatus(appInfo);
			}
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				appInfo = refreshAppStatus(appInfo);
			}
			updateButtons(appInfo.getDownOrWatch());
		}
	};

	/**
	 * Writes the server values into the views. The version shows "暂无" when empty, and the size
	 * shows "暂无" when it is "0". Any other size is parsed as a byte count with Long.parseLong; a
	 * non-numeric size throws into the caller's catch, so the rest of this method does not run.
	 */
	private void fillDetailInfo() {
		versionText.setText("".equals(appInfo.getVersion()) ? "暂无" : appInfo.getVersion());
		String sizeStr = "0".equals(appInfo.getSize()) ? "暂无" : FileUtils.byteCountToDisplaySize(Long.parseLong(appInfo.getSize()));
		sizeText.setText(sizeStr);
		String descStr = "".equals(appInfo.getDescription()) ? "暂无" : appInfo.getDescription();
		descriptionText.setText(descStr);
		// Splits on ";" and skips empty pieces; for example "a.png;;b.png" adds two URLs.
		for (int i = 0; i < appInfo.getInfoImages().split(";").length; i++) {
			if (!StringUtils.isEmpty(appInfo.getInfoImages().split(";")[i])) {
				imageUrls.add(appInfo.getInfoImages().split(";")[i]);
			}
		}
		ImageLoaderAdapter adapter = new ImageLoaderAdapter(AppDetailActivity.this);
		imageGrid.setAdapter(adapter);
		int size = imageUrls.size();
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		AppDetailActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		float density = mDisplayMetrics.density;
		// Lays the grid out as one row with one column per image, 188 dp wide each. For example, 3
		// images at density 2 give a 1128 px grid with 360 px columns. The 10 spacing is in raw
		// pixels.
		float gridwidth = 188 * size * density;
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) gridwidth, LinearLayout.LayoutParams.MATCH_PARENT);
		imageGrid.setLayoutParams(params);
		imageGrid.setColumnWidth((int) (180 * density));
		imageGrid.setHorizontalSpacing(10);
		imageGrid.setStretchMode(GridView.NO_STRETCH);
		imageGrid.setNumColumns(size);
		imageGrid.setFocusable(false);
		String logo = appInfo.getLogo();
		// The default icon is set first, so an empty logo, or a load that never completes, leaves
		// the placeholder showing.
		iconImage.setImageResource(R.drawable.application_default_icon);
		if (StringUtils.isNotEmpty(logo)) {
			ImageLoaderUtil.displayImage(URLConnect.resolveUrl(logo), iconImage);
		}
		updateButtons(appInfo.getDownOrWatch());
	}

	private void bindViews() {
		titleText = (TextView) findViewById(R.id.detail_title);
		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		iconImage = (ImageView) findViewById(R.id.iv_app_icon);
		nameText = (TextView) findViewById(R.id.tv_app_name);
		// Title and name come from the "app_name" extra, not from the server reply.
		String title = getIntent().getStringExtra("app_name");
		isPreset = getIntent().getBooleanExtra("app_type", false);
		titleText.setText(title);
		nameText.setText(title);
		appId = getIntent().getStringExtra("app_id");
		ftpIp = getIntent().getStringExtra("FTP_INFO_IP");
		ftpPort = getIntent().getStringExtra("FTP_INFO_PORT");
		ftpUser = getIntent().getStringExtra("FTP_INFO_USER");
		ftpPwd = getIntent().getStringExtra("FTP_INFO_PWD");
		sizeText = (TextView) findViewById(R.id.tv_app_size);
		versionText = (TextView) findViewById(R.id.tv_app_version);
		downloadButton = (Button) findViewById(R.id.downLoadButton);
		descriptionText = (TextView) findViewById(R.id.tv_des_more);
		menuTypeImage = (ImageView) findViewById(R.id.iv_menu_type);
		imageGrid = (GridView) findViewById(R.id.gv_des_app);
		scrollView = (ScrollView) findViewById(R.id.sv_all_scrollview);
		moreLayout = (LinearLayout) findViewById(R.id.ll_app_more);
		downAppButton = (Button) findViewById(R.id.btn_down_app);
		progressBar = (ProgressBar) findViewById(R.id.pb_download);
		// The "app_status" extra seeds the action label until the detail reply and
		// refreshAppStatus replace it. updateButtons is safe here only because progressBar and
		// both buttons are already bound above.
		String statue = getIntent().getStringExtra("app_status");
		appInfo.setDownOrWatch(statue);
		updateButtons(statue);
		firstLoadLayout = (LinearLayout) this.findViewById(R.id.ll_first_load);
		welcomeImage = (ImageView) findViewById(R.id.welcomeLoading);
		loadingAnimation = (AnimationDrawable) welcomeImage.getBackground();
		loadingAnimLayout = (LinearLayout) findViewById(R.id.ll_show_anani);
		retryButton = (Button) findViewById(R.id.retry_btn);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

	}

	/**
	 * Hides the progress bar, shows the download button, and gives both buttons the same label.
	 * Category "1" always gets the watch label. Otherwise the status must equal one of the
	 * downLoad, watch or install resource strings; a null or unknown status leaves both labels
	 * unchanged.
	 */
	void updateButtons(String statue) {
		progressBar.setVisibility(View.GONE);
		downAppButton.setVisibility(View.VISIBLE);
		if ("1".equals(appInfo.getCategory())) {
			downloadButton.setText(R.string.watch);
			downAppButton.setText(R.string.watch);
		} else if (getResources().getString(R.string.downLoad).equals(statue)) {
			downloadButton.setText(R.string.downLoad);
			downAppButton.setText(R.string.downLoad);
		} else if (getResources().getString(R.string.watch).equals(statue)) {
			downloadButton.setText(R.string.watch);
			downAppButton.setText(R.string.watch);
		} else if (getResources().getString(R.string.install).equals(statue)) {
			downloadButton.setText(R.string.install);
			downAppButton.setText(R.string.install);
		}
	}

	private void setListeners() {
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				AppDetailActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (descExpandState == 0) {
					menuTypeImage.setBackgroundResource(R.drawable.ic_menu_up);
					descriptionText.setMaxLines(100);
					descExpandState = 1;
				} else {
					menuTypeImage.setBackgroundResource(R.drawable.ic_menu_down);
					descriptionText.setMaxLines(3);
					descExpandState = 0;
				}
			}
		});

		// Reads its own current label. "下载" goes to handleActionClick, which flips the buttons
		// only if beginDownload actually starts. "取消" stops the download and restores "下载". Any
		// other label, such as install or watch, also goes to handleActionClick. Any other
		// category opens ftpUrl with a VIEW intent, and failures are ignored.
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = downloadButton.getText().toString();
				if ("0".equals(appInfo.getCategory())) {
					if ("下载".equals(tag)) {
						handleActionClick();
					} else if ("取消".equals(tag)) {
						downAppButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						cancelDownload();
						downloadButton.setText("下载");
					} else {
						handleActionClick();
					}

				} else {
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.getFtpUrl()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}

			}
		});
		// Reads downloadButton's label, not its own. On "下载" it switches to progress mode and "取消"
		// before calling handleActionClick, so the switch happens even while the network dialog is
		// open, or if the network type leads to no download.
		downAppButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = downloadButton.getText().toString();
				if ("0".equals(appInfo.getCategory())) {
					if ("下载".equals(tag)) {
						downAppButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						downloadButton.setText("取消");
						handleActionClick();
					} else if ("取消".equals(tag)) {
						downAppButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						cancelDownload();
						downloadButton.setText("下载");
					} else {
						handleActionClick();
					}

				} else {
					try {
						Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(appInfo.getFtpUrl()));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		// Tapping the progress bar is treated as a cancel and restores the download label.
		progressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downAppButton.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				cancelDownload();
				downloadButton.setText("下载");
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadAppDetail();
			}
		});

	}

	/**
	 * Clears the application-wide isDownloading flag and, if a task was ever started, stops it
	 * through its onCancelled.
	 */
	void cancelDownload() {
		VWeChatApplication.getInstance().isDownloading = false;
		if (downLoadTask != null) {
			downLoadTask.onCancelled();
		}
	}

	/**
	 * Dispatches on appInfo's stored label, not on the button text. A label other than download,
	 * watch or install does nothing.
	 */
	public void handleActionClick() {

		if (appInfo != null) {
			if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.downLoad))) {
				startDownloadCheck();
			} else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
				launchApp();
			} else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.install))) {
				installApk();
			}
		}

	}

	/**
	 * Network type 1 downloads at once. Types 2 and 3 first ask for confirmation, showing the
	 * mobile network name, and only when an active network is available. Other types do nothing.
	 * The negative button only closes the dialog.
	 */
	public void startDownloadCheck() {
		int mType = VWeChatApplication.getInstance().getNetworkType();
		if (mType == 1) {
			beginDownload();
		} else if (mType == 2 || mType == 3) {
			DialogInterface.OnClickListener quitListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			};

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					beginDownload();
				}
			};
			AlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(this);
			dialogBuilder.setTitle("温馨提示");
			ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = manager.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {
				dialogBuilder.setMessage("您当前网络为" + NetworkUtils.getMobileNetworkName(this) + "，您确定要下载吗?")
						.setCancelable(false).setPositiveButton("确定", onClickListener)
						.setNegativeButton("取消", quitListener).show();
			}
		}

	}

	/**
	 * A null SD-card path blocks the download with a toast. Otherwise the buttons switch to cancel
	 * mode and a new task replaces downLoadTask, which is the reference cancelDownload and Back
	 * act on.
	 */
	private void beginDownload() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(AppDetailActivity.this, R.string.sd_null);
		} else {
			downAppButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setText("取消");
			downLoadTask = new DownLoadAsync();
			downLoadTask.execute();
		}
	}

	/**
	 * Each task has its own ContinueFTP bound to progressHandler. That handler was created with
	 * the activity, so progress updates run on the thread that built the activity.
	 */
	private class DownLoadAsync extends AsyncTask<Object, Void, DownloadStatus> {

		ContinueFTP ftp = new ContinueFTP(progressHandler);

		protected DownloadStatus download(Object... params) {
			DownloadStatus result = null;
			try {
				// Connects and logs in before the target folder is checked. A folder that cannot
				// be created returns a null status.
				Integer portIn = Integer.parseInt(ftpPort);
				ftp.connectAndLogin(ftpIp, portIn, ftpUser, ftpPwd);
				String dirStr = isPreset ? Constant.appFilePath + "ApplicationPreset" : Constant.appFilePath
						+ "ApplicationSquare";
				File path = new File(dirStr);
				if (!path.exists() && !path.mkdirs()) {
					return null;
				}
				File downFile = null;
				String fileName = "";
				String ftpPath = "";
				if (appInfo != null) {
					// The local file name is the text after the last "/" of ftpUrl, while the
					// remote path is the full URL. For example, "/apps/demo.apk" is saved as
					// "<dir>/demo.apk". A URL with no "/" is used whole as the name.
					fileName = appInfo.getFtpUrl();
					if (fileName != null && fileName.contains("/")) {
						fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
					}
					ftpPath = appInfo.getFtpUrl();
				}
				downFile = new File(path.getAbsolutePath() + "/" + fileName);
				result = ftp.downloadFile(ftpPath, downFile.getAbsolutePath());
				ftp.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected DownloadStatus doInBackground(Object... params) {
			return download(params);
		}

		/**
		 * Maps each status to a toast. A local file larger than the remote one is treated as
		 * already downloaded and installed. Both success cases refresh the label, record the
		 * package and launch the installer. A null status shows no toast, but the buttons are
		 * still reset from the current label.
		 */
		protected void handleDownloadResult(DownloadStatus result) {

			if (result != null) {
				if (result == DownloadStatus.Remote_File_Noexist) {
					UIHelper.showToast(AppDetailActivity.this, "远程文件不存在");
				} else if (result == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.showToast(AppDetailActivity.this, "本地已经存在此文件");
					installApk();
				} else if (result == DownloadStatus.Download_From_Break_Success) {
					UIHelper.showToast(AppDetailActivity.this, "断点续传下载成功");
					appInfo = refreshAppStatus(appInfo);
					if (appInfo != null) {
						String ftpPath = appInfo.getFtpUrl();
						String appName = "";
						if (ftpPath != null && ftpPath.contains("/")) {
							appName = ftpPath.substring(ftpPath.lastIndexOf("/") + 1);
							// refreshAppStatus has just run and may already have recorded this
							// package under the app name. saveInstalledRecord then skips it,
							// because its contains test finds the package.
							saveInstalledRecord(appName, appInfo.getId());
						}
					}
					installApk();
				} else if (result == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.showToast(AppDetailActivity.this, "断点续传下载失败");
				} else if (result == DownloadStatus.Download_New_Success) {
					UIHelper.showToast(AppDetailActivity.this, "下载成功");
					appInfo = refreshAppStatus(appInfo);
					if (appInfo != null) {
						String ftpPath = appInfo.getFtpUrl();
						String appName = "";
						if (ftpPath != null && ftpPath.contains("/")) {
							appName = ftpPath.substring(ftpPath.lastIndexOf("/") + 1);
							saveInstalledRecord(appName, appInfo.getId());
						}
					}
					installApk();
				} else if (result == DownloadStatus.Download_New_Failed) {
					UIHelper.showToast(AppDetailActivity.this, "下载失败");
				}
			}
			updateButtons(appInfo.getDownOrWatch());
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(DownloadStatus result) {
			handleDownloadResult(result);

		}

		/**
		 * Called directly by Back and by cancelDownload. It closes the FTP connection (ignoring
		 * IOException), resets the bar to 0, and cancels the task with interruption.
		 */
		@Override
		protected void onCancelled() {
			try {
				ftp.disconnect();
			} catch (IOException e) {
			}
			progressBar.setProgress(0);
			cancel(true);
		}

	}

	private Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj progressObj = (ContinueFTP.MessageObj) msg.obj;
			// Percent is downloaded over total times 100, computed from the MessageObj fields and
			// truncated to int by the cast.
			int percent = (int) (progressObj.downloadedMegabytes / progressObj.totalMegabytes * 100.0);
			progressBar.setProgress(percent);
		}
	};

	// 安装app
	private void installApk() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(AppDetailActivity.this, R.string.sd_null);
		} else {
			String dirStr = isPreset ? Constant.appFilePath + "ApplicationPreset" : Constant.appFilePath
					+ "ApplicationSquare";
			File path = new File(dirStr);
			if (!path.exists()) {
				if (path.mkdirs()) {
				} else {
					UIHelper.showToast(this, "文件不存在");
					return;
				}
			}
			File downFile = null;
			String fileName = "";
			if (appInfo != null) {
				fileName = appInfo.getFtpUrl();
				if (fileName != null && fileName.contains("/")) {
					fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
				}
			}
			downFile = new File(path.getAbsolutePath() + "/" + fileName);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			try {
				intent.setDataAndType(Uri.parse("file://" + downFile.toString()),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 打开app
	private void launchApp() {
		// Opens the app only after each check passes: SD card present, folder usable, archive
		// present, package name readable from it, and that package installed. Each failure toasts
		// or returns quietly.
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(AppDetailActivity.this, R.string.sd_null);
		} else {
			String dirStr = isPreset ? Constant.appFilePath + "ApplicationPreset" : Constant.appFilePath
					+ "ApplicationSquare";
			File path = new File(dirStr);
			if (!path.exists()) {
				if (path.mkdirs()) {
				} else {
					UIHelper.showToast(this, "文件不存在");
					return;
				}
			}
			if (appInfo == null) {
				return;
			}
			File downFile = null;
			String fileName = "";
			fileName = appInfo.getFtpUrl();
			if (fileName != null && fileName.contains("/")) {
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			}
			downFile = new File(path.getAbsolutePath() + "/" + fileName);
			if (!downFile.exists()) {
				UIHelper.showToast(this, "文件不存在");
				return;
			}
			String packageName = AppUtils.getPackageNameArchive(this, downFile.getPath());
			if (packageName == null) {
				return;
			}
			boolean isSuc = AppUtils.isInstalled(this, packageName);
			if (!isSuc) {
				UIHelper.showToast(this, "此软件还未安装或者已经卸载掉");
				return;
			}

			try {
				String isFreeLogin = appInfo.getIsFreeLogin();
				String squareId = appInfo.getId();
				String token = appInfo.getToken();
				// isFreeLogin decides how the app starts. An empty package name or "0" gives a
				// plain launch. "1" fetches a fresh token through launchSsoApp. Any other value
				// launches with the token from the detail reply plus user extras and src "v". All
				// errors are swallowed.
				if (StringUtils.isEmpty(packageName) || "0".equals(isFreeLogin)) {
					checkUpAddressUtil.startAppOrDetail(this, AppUtils.getLaunchIntentForPackage(this, packageName), "system",
							squareId);
				} else if ("1".equals(isFreeLogin)) {
					launchSsoApp(packageName, squareId);
				} else {
					Intent intent = AppUtils.getLaunchIntentForPackage(this, packageName);
					intent.putExtra("FromUserTelNum", LoginUtil.getUserTelNum());
					intent.putExtra("FromUserId", LoginUtil.getUserId(this));
					intent.putExtra("token", token);
					intent.putExtra("src", "v");
					checkUpAddressUtil.startAppOrDetail(this, intent, "system", squareId);
				}
			} catch (Exception e) {
			}
		}

	}

	// 保存安装信息
	private void saveInstalledRecord(String fileName, String appId) {
		// Appends an entry to the ";"-joined list under Constant.defaultAppDir in the form
		// package,1,,fileName,appId; for example "com.x.demo,1,,demo.apk,42". The entry is skipped
		// when the package name already appears anywhere in the list. Nothing happens without an
		// SD card or a readable package name.
		if (EyouthTools.getInstance().getSdCardPath() != null) {
			String dirStr = isPreset ? Constant.appFilePath + "ApplicationPreset" : Constant.appFilePath
					+ "ApplicationSquare";
			File path = new File(dirStr);
			File downFile = new File(path.getAbsolutePath() + "/" + fileName);

			ApkUtils mApkUtils = ApkUtils.getInstance(this);
			String packageName = mApkUtils.getPackageNameFromApk(downFile);
			if (packageName == null) {
				return;
			}

			String oldString = cache.getAsString(Constant.defaultAppDir);
			StringBuffer addString = null;
			if (oldString != null && !"".equals(oldString)) {
				addString = new StringBuffer(oldString);
				addString.append(";");
			} else {
				oldString = "";
				addString = new StringBuffer("");
			}
			if (!oldString.contains(packageName)) {
				StringBuffer packageBuffer = new StringBuffer(packageName);
				packageBuffer.append(",1").append(",").append("," + fileName).append("," + appId);
				addString.append(packageBuffer.toString());
				cache.put(Constant.defaultAppDir, addString.toString());
			}
		}

	}

	// 刷新apk状态
	private ApplicationSquareInfo refreshAppStatus(ApplicationSquareInfo tmpApp) {
		// Returns tmpApp with its label updated. Missing SD card, unusable folder, missing file,
		// or any exception gives download. An unreadable package name gives install. An installed
		// package gives watch and is recorded. Otherwise a compareInstalledVersion result of 1
		// gives install, and any other result leaves the label unchanged.
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			tmpApp.setDownOrWatch(getResources().getString(R.string.downLoad));
		} else {
			String dirStr = isPreset ? Constant.appFilePath + "ApplicationPreset" : Constant.appFilePath
					+ "ApplicationSquare";
			File path = new File(dirStr);
			if (!path.exists()) {
				if (path.mkdirs()) {
				} else {
					tmpApp.setDownOrWatch(getResources().getString(R.string.downLoad));
					return tmpApp;
				}
			}
			File downFile = null;
			String fileName = "";
			fileName = tmpApp.getFtpUrl();
			if (fileName != null && fileName.contains("/")) {
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
			}
			downFile = new File(path.getAbsolutePath() + "/" + fileName);
			if (!downFile.exists()) {
				tmpApp.setDownOrWatch(getResources().getString(R.string.downLoad));
			} else {
				try {
					ApkUtils mApkUtils = ApkUtils.getInstance(this);
					String packageName = mApkUtils.getPackageNameFromApk(downFile);
					int downFileVersion = mApkUtils.getVersionCodeFromApk(downFile);
					if (packageName == null) {
						tmpApp.setDownOrWatch(getResources().getString(R.string.install));
						return tmpApp;
					}

					PackageManager mPackageManager = getPackageManager();
					int status = mApkUtils.compareInstalledVersion(mPackageManager, packageName, downFileVersion);

					boolean isInstalled = AppUtils.isInstalled(this, packageName);

					if (isInstalled) {
						tmpApp.setDownOrWatch(getResources().getString(R.string.watch));
						// Uses the same list format as saveInstalledRecord, but stores the app
						// name where that method stores the file name.
						String oldString = cache.getAsString(Constant.defaultAppDir);
						StringBuffer addString = null;
						if (oldString != null && !"".equals(oldString)) {
							addString = new StringBuffer(oldString);
							addString.append(";");
						} else {
							oldString = "";
							addString = new StringBuffer("");
						}
						if (!oldString.contains(packageName)) {
							StringBuffer packageBuffer = new StringBuffer(packageName);
							packageBuffer.append(",1").append(",").append("," + tmpApp.getName())
									.append("," + tmpApp.getId());
							addString.append(packageBuffer.toString());
							cache.put(Constant.defaultAppDir, addString.toString());
						}

					} else if (1 == status) {
						tmpApp.setDownOrWatch(getResources().getString(R.string.install));
					}
				} catch (Exception e) {
					tmpApp.setDownOrWatch(getResources().getString(R.string.downLoad));
				}
			}
		}
		return tmpApp;
	}

	/**
	 * getItem and getItemId return fixed values, since the grid only needs the row count and
	 * views. Each view is bound from imageUrls by position.
	 */
	class ImageLoaderAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public ImageLoaderAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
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
			return imageUrls.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder holder = null;
			// A new row inflates the item layout and keeps its ImageView in a holder stored as the
			// tag; a recycled row takes the holder back from its tag.
			if (convertView == null) {
				holder = new ChatHolder();
				convertView = inflater.inflate(R.layout.app_detail_info_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}

			String temp = imageUrls.get(position);

			// The placeholder is set before each load so a recycled cell does not keep showing the
			// previous image.
			holder.image.setImageResource(R.drawable.empty_photo);
			if (StringUtils.isNotEmpty(temp)) {
				ImageLoaderUtil.displayImage(URLConnect.resolveUrl(temp), holder.image);
			}

			return convertView;
		}

		private class ChatHolder {
			private ImageView image;
		}
	}

	/**
	 * Shows a wait dialog and requests a fresh token in the background. It posts squareId and
	 * telNum to the cached "SSOURL" value plus "/SSO/SSO/getToken"; when SSOURL is absent, an
	 * empty URL is passed to postForm.
	 */
	public void launchSsoApp(final String packageName, final String squareId) {
		loadingDialog = new LoadingDialog(AppDetailActivity.this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				String ssoUrl = ACache.get(AppDetailActivity.this).getAsString("SSOURL");
				param.put("squareId", squareId);
				param.put("telNum", LoginUtil.getTelNum());
				String url = ssoUrl == null ? "" : ssoUrl + "/SSO/SSO/getToken";
				String result = URLClientUtil.postForm(param, url);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				// The dialog is dismissed only while the activity is not finishing; dismiss errors
				// are logged.
				if (!isFinishing()) {
					try {
						loadingDialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				try {
					// A null result makes "".equals false but then fails the null test, so both
					// null and "" reach the network toast. A result other than "200" toasts a data
					// error, and JSON errors toast a retry message.
					if (!"".equals(result) && result != null) {
						JSONObject json = new JSONObject(result);
						if (json.getString("result").equals("200")) {
							Intent intent = AppUtils.getLaunchIntentForPackage(ctx, packageName);
							intent.putExtra("FromUserTelNum", LoginUtil.getUserTelNum());
							intent.putExtra("FromUserId", LoginUtil.getUserId(AppDetailActivity.this));
							intent.putExtra("token", json.getString("token"));
							intent.putExtra("src", "v");
							checkUpAddressUtil.startAppOrDetail(AppDetailActivity.this, intent, "system", squareId);
						} else {
							UIHelper.showToast(AppDetailActivity.this, "数据异常，请重试！");
						}
					} else {
						UIHelper.showToast(AppDetailActivity.this, "连接异常，请检查网络！");
					}
				} catch (Exception e) {
					UIHelper.showToast(AppDetailActivity.this, "连接异常，请重试！");
				}

			}

		}.execute();
	}
}
