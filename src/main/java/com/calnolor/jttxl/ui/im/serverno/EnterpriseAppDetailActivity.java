/*
 * Shows one enterprise application's details and lets the user download its APK over FTP, install
 * it, or launch the installed app. onCreate registers a package add/remove receiver and reads the
 * app id, name, status and FTP settings from the launching intent. A form request then fetches the
 * details; its JSON reply replaces the FTP settings and fills the shared `app` model and the
 * views. statusHandler swaps between the loading panel, the retry panel and the content by message
 * code. Button labels and app.getDownOrWatch() decide whether a click starts, cancels or finishes
 * a download, and DownLoadAsync reports progress through progressHandler before handing off to
 * installApk.
 */
package com.calnolor.jttxl.ui.im.serverno;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.applicationSequare.ParseJSONTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.mypwd.util.AppDownButtonUtils;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.util.image.ImageLoaderUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 企业应用详情
 */
public class EnterpriseAppDetailActivity extends BaseActivity {
	// 应用名称
	TextView titleView;
	ImageView iconView;
	TextView nameView;
	TextView sizeView;
	TextView versionView;
	Button downloadButton;
	// 应用简介
	TextView descriptionView;
	ImageView menuIcon;
	// 应用截图
	GridView imageGrid;
	// 整个界面的滚动
	ScrollView scrollView;
	// 菜单展开收缩
	LinearLayout moreLayout;
	// 下载布局文件详情按钮
	Button downAppButton;

	/**
	 * Its background drawable is the loading animation started by loadDetail.
	 */
	private ImageView welcomeImage;
	LoadingDialog loadingDialog;
	// 软件图片路径
	List<String> imageUrls = new ArrayList<String>();
	/**
	 * Starts empty, with only downOrWatch seeded from the intent; it is replaced once the detail
	 * reply is parsed, and again after downloads and package broadcasts.
	 */
	EnterpriseApp app = new EnterpriseApp();
	String telNum = "";
	/**
	 * Null until startDownload first runs; each new download overwrites it, so cancel paths reach
	 * only the latest task.
	 */
	private DownLoadAsync downloadTask;
	private ProgressBar progressBar;
	LinearLayout firstLoadLayout;
	AnimationDrawable loadingAnimation;
	Button retryButton;
	/**
	 * Message codes: 1 shows the content, 2 is a server or parse error while online, 3 is an
	 * "offline" reply, and 4 is no connectivity. Codes 2 to 4 show the retry button, and code 4
	 * shows no toast.
	 */
	private Handler statusHandler = new Handler() {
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
				animLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(EnterpriseAppDetailActivity.this, "连接异常,获取数据失败", Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				firstLoadLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				animLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				Toast.makeText(EnterpriseAppDetailActivity.this, "离线模式无法使用此功能，请恢复网络后重新登录！",
						1500).show();
				break;
			case 4:
				firstLoadLayout.setVisibility(View.VISIBLE);
				retryButton.setVisibility(View.VISIBLE);
				animLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
				break;
			}
		}

	};

	private IntentFilter filter;
	LinearLayout animLayout;
	LinearLayout contentLayout;
	LinearLayout bottomLayout;
	private String appId = null;
	/**
	 * Seeded from intent extras in initViews, then overwritten by the detail reply; credentials
	 * from the reply are Base64-decoded first.
	 */
	String ftpIp = "";
	String ftpPort = "";
	String ftpUser = "";
	String ftpPassword = "";
	/**
	 * Supplies the "ENTERPRISE_INFO" entry sent as corpId and, in launchWithToken, the "SSOURL"
	 * entry.
	 */
	ACache cache;
	/**
	 * true:应用程序预置 false：企业应用
	 */
	boolean appType = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_detail_info);
		// ACTION_PACKAGE_* broadcasts carry package: URIs, so the data scheme is required for this
		// filter to match. The receiver is unregistered in onDestroy.
		filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		this.registerReceiver(packageReceiver, filter);
		cache = ACache.get(this);
		telNum = getCurrentUser(telNum);

		// initViews must run first: it binds every view the listeners and loadDetail touch, and it
		// reads appId, which the detail request sends.
		initViews();
		bindListeners();

		loadDetail();

		scrollView.smoothScrollTo(0, 20);

	}

	/**
	 * 获取应用详情
	 */
	private void loadDetail() {
		// Puts the screen in its loading state; the retry button calls back into this method, so
		// each retry resets the same panels.
		firstLoadLayout.setVisibility(View.VISIBLE);
		animLayout.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
		loadingAnimation.start();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Returns one of three things: "error", the literal "offline", or a raw JSON reply
				// whose result field is "200".
				String requestStr = "";
				try {
					HashMap<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("appId", appId);
					paramMap.put("corpId",
							cache.getAsString("ENTERPRISE_INFO"));
					paramMap.put("telNum", telNum);
					requestStr = URLClientUtil.postForm(paramMap,
							URLConnect.getSysUrl(getApplicationContext())
									+ "biSquare.do?act=getBiSquareDetail");
					if ("".equals(requestStr) || requestStr == null) {
						requestStr = "error";
					} else {
						// An "offline" reply is passed through unparsed so onPostExecute can pick
						// message code 3.
						if (!requestStr.equals("offline")) {
							JSONObject jsonObject = new JSONObject(requestStr);
							if (null != jsonObject) {
								String result = jsonObject.getString("result");
								// Any result other than "200", for example "500", is turned into
								// "error".
								if(result == null || "".equals(result) || !"200".equals(result)){
									requestStr = "error";
								}
							}
						}

					}
				} catch (Exception e) {
					// Network failures, malformed JSON or a missing "result" key all collapse into
					// "error".
					requestStr = "error";
				}
				return requestStr;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null || "error".equals(result)) {
					// detect decides whether the failure is reported as no connectivity (4) or as
					// a server error (2).
					if (!detect(EnterpriseAppDetailActivity.this)) {
						statusHandler.sendEmptyMessage(4);
					} else {
						statusHandler.sendEmptyMessage(2);
					}
				} else {
					if (result.equals("offline")) {
						statusHandler.sendEmptyMessage(3);
					} else {

						// The content panel is shown before parsing. If parsing throws, the panel
						// stays visible with the intent-supplied name and status.
						statusHandler.sendEmptyMessage(1);
						try {
							JSONObject jsonObject = new JSONObject(result);
							ftpIp = jsonObject.getString("ip");
							ftpPort = jsonObject.getString("port");

							ftpUser = new String(Base64.decode(jsonObject
									.getString("username")));
							ftpPassword = new String(Base64.decode(jsonObject
									.getString("password")));

							JSONObject detail = jsonObject
									.getJSONObject("biSquareDetail");
							EnterpriseApp enterpriseApp = new EnterpriseApp();
							if (detail != null) {
								enterpriseApp = (EnterpriseApp) ParseJSONTools
										.getInstance().parseObject(detail, enterpriseApp.getClass());
							}

							if (enterpriseApp != null) {
								// The parsed app passes through resolveDownButtonState; its result
								// becomes the shared app, and its downOrWatch drives the button
								// labels in bindAppInfo.
								AppDownButtonUtils utils = new AppDownButtonUtils(
										EnterpriseAppDetailActivity.this);
								enterpriseApp = utils
										.resolveDownButtonState(enterpriseApp);
								app = enterpriseApp;
								bindAppInfo();
							}
						} catch (Exception e) {
							
						}

					}
				}
			}

		}.execute();
	}

	/**
	 * Called from inside onPostExecute's try block, so an exception here, such as a non-numeric
	 * size, stops binding silently partway through.
	 */
	private void bindAppInfo() {

		// An empty version shows a placeholder; otherwise it gets a "V" prefix, so "2.1" becomes
		// "V2.1".
		versionView
				.setText("".equals(app.getVersion()) ? "暂无" : ("V" + app
						.getVersion()));

		// A size of "0" shows a placeholder. Any other size is parsed as a byte count and
		// formatted for display, so a non-numeric string throws NumberFormatException.
		String size = "0".equals(app.getSize()) ? "暂无" : FileUtils
				.byteCountToDisplaySize(Long.parseLong(app.getSize()));

		sizeView.setText(size);
		String des = "".equals(app.getDescription()) ? "暂无" : app
				.getDescription();

		descriptionView.setText(des);

		// Up to four screenshot URLs are appended in order, skipping empty ones; the grid adapter
		// reads this list.
		if (!StringUtils.isEmpty(app.getPublicImage1())) {
			imageUrls.add(app.getPublicImage1());
		}
		if (!StringUtils.isEmpty(app.getPublicImage2())) {
			imageUrls.add(app.getPublicImage2());
		}
		if (!StringUtils.isEmpty(app.getPublicImage3())) {
			imageUrls.add(app.getPublicImage3());
		}
		if (!StringUtils.isEmpty(app.getPublicImage4())) {
			imageUrls.add(app.getPublicImage4());
		}
		ImageLoaderAdapter adapter = new ImageLoaderAdapter(this);
		imageGrid.setAdapter(adapter);
		int imageSize = imageUrls.size();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The grid is a single row, one column per image, with 188 dp of width per image. Example:
		// 3 images at density 2.0 give 188*3*2 = 1128 px, with 360 px columns and 10 px spacing.
		int gridWidth = (int) (188 * imageSize * density);
		LinearLayout.LayoutParams wrapMatch = new LinearLayout.LayoutParams(
				gridWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		imageGrid.setLayoutParams(wrapMatch);
		imageGrid.setColumnWidth((int) (180 * density));
		imageGrid.setHorizontalSpacing(10);
		imageGrid.setStretchMode(GridView.NO_STRETCH);
		imageGrid.setNumColumns(imageSize);
		imageGrid.setFocusable(false);
		String iconUrl = app.getLogo();

		// The default icon stays visible until the logo loads, and is kept when there is no logo
		// URL.
		iconView.setImageResource(R.drawable.application_default_icon);
		if (StringUtils.isNotEmpty(iconUrl)) {
			ImageLoaderUtil.displayImage(URLConnect.resolveUrl(iconUrl),
					iconView);
		}
		updateDownloadButton(app.getDownOrWatch());
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.detail_title);
		iconView = (ImageView) findViewById(R.id.iv_app_icon);
		nameView = (TextView) findViewById(R.id.tv_app_name);

		// The name, type flag, id, FTP settings and status all come from the launching intent.
		String appName = getIntent().getStringExtra("app_name");
		appType = getIntent().getBooleanExtra("app_type", false);
		titleView.setText(appName);
		nameView.setText(appName);

		appId = getIntent().getStringExtra("app_id");
		ftpIp = getIntent().getStringExtra("FTP_INFO_IP");
		ftpPort = getIntent().getStringExtra("FTP_INFO_PORT");
		ftpUser = getIntent().getStringExtra("FTP_INFO_USER");
		ftpPassword = getIntent().getStringExtra("FTP_INFO_PWD");

		sizeView = (TextView) findViewById(R.id.tv_app_size);
		versionView = (TextView) findViewById(R.id.tv_app_version);
		downloadButton = (Button) findViewById(R.id.downLoadButton);
		descriptionView = (TextView) findViewById(R.id.tv_des_more);
		menuIcon = (ImageView) findViewById(R.id.iv_menu_type);
		imageGrid = (GridView) findViewById(R.id.gv_des_app);
		scrollView = (ScrollView) findViewById(R.id.sv_all_scrollview);
		moreLayout = (LinearLayout) findViewById(R.id.ll_app_more);
		downAppButton = (Button) findViewById(R.id.btn_down_app);
		progressBar = (ProgressBar) findViewById(R.id.pb_download);
		String status = getIntent().getStringExtra("app_status");
		// Seeding downOrWatch gives the buttons a label before the detail request finishes.
		app.setDownOrWatch(status);
		updateDownloadButton(status);

		firstLoadLayout = (LinearLayout) findViewById(R.id.ll_first_load);
		welcomeImage = (ImageView) findViewById(R.id.welcomeLoading);
		// The cast requires welcomeLoading's background to be an AnimationDrawable.
		loadingAnimation = (AnimationDrawable) welcomeImage.getBackground();
		animLayout = (LinearLayout) findViewById(R.id.ll_show_anani);
		retryButton = (Button) findViewById(R.id.retry_btn);
		contentLayout = (LinearLayout) findViewById(R.id.ll_content);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom);

		Drawable d = getResources().getDrawable(
				R.drawable.application_default_icon);
		// The cast requires application_default_icon to be a bitmap drawable.
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		iconView.setImageBitmap(b);
	}

	/**
	 * Resets the bottom area to show the detail button and sets both buttons to the label matching
	 * status. Status is compared with the downLoad1, watch and install strings, and any other
	 * value, including null, leaves both texts unchanged.
	 */
	void updateDownloadButton(String status) {
		progressBar.setVisibility(View.GONE);
		downAppButton.setVisibility(View.VISIBLE);
		if (getResources().getString(R.string.downLoad1).equals(status)) {
			downloadButton.setText(R.string.downLoad1);
			downAppButton.setText(R.string.downLoad1);
		} else if (getResources().getString(R.string.watch).equals(status)) {
			downloadButton.setText(R.string.watch);
			downAppButton.setText(R.string.watch);
		} else if (getResources().getString(R.string.install).equals(status)) {
			downloadButton.setText(R.string.install);
			downAppButton.setText(R.string.install);
		}
	}

	/**
	 * 0 means the description is collapsed to 3 lines, 1 means expanded to 100; moreLayout toggles
	 * it.
	 */
	int menuExpanded = 0;

	private void bindListeners() {

		findViewById(R.id.btn_edit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Both exit paths, this button and the back key, use the same push
						// transition.
						EnterpriseAppDetailActivity.this.overridePendingTransition(
								R.anim.push_in, R.anim.push_out);
					}
				});
		moreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (menuExpanded == 0) {
					menuIcon.setBackgroundResource(R.drawable.ic_menu_up);
					descriptionView.setMaxLines(100);
					menuExpanded = 1;
				} else {
					menuIcon.setBackgroundResource(R.drawable.ic_menu_down);
					descriptionView.setMaxLines(3);
					menuExpanded = 0;
				}

			}
		});

		// Acts only when the app type is "1". The button's own text picks the action: the download
		// label starts a download, the cancel label stops one, and any other label goes to
		// onDownloadClick to open or install.
		downloadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String downLoadText = downloadButton.getText().toString();
				if ("1".equals(app.getType())) {
					if ("下载".equals(downLoadText)) {
						onDownloadClick();
					} else if ("取消".equals(downLoadText)) {
						downAppButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						cancelDownload();
						downloadButton.setText("下载");
					} else {
						onDownloadClick();
					}
				}
			}
		});

		// Same label logic as downloadButton, but it swaps to the progress bar before starting.
		// Apps of any other type open their ftpUrl with ACTION_VIEW, and launch failures are
		// ignored.
		downAppButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String downLoadText = downloadButton.getText().toString();
				if ("1".equals(app.getType())) {
					if ("下载".equals(downLoadText)) {
						downAppButton.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						downloadButton.setText("取消");
						onDownloadClick();
					} else if ("取消".equals(downLoadText)) {
						downAppButton.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						cancelDownload();
						downloadButton.setText("下载");
					} else {
						onDownloadClick();
					}
				} else {
					try {
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(app.getFtpUrl()));
						startActivity(it);
					} catch (Exception e) {
					}
				}
			}
		});

		// Tapping the progress bar cancels the download and restores the download label.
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
			public void onClick(View v) {
				loadDetail();
			}
		});
	}

	/**
	 * 取消下载
	 */
	void cancelDownload() {
		// Clears the application-wide initialized flag before stopping the task. The task's
		// onCancelled disconnects FTP, zeroes the progress bar and cancels it.
		VWeChatApplication.getInstance().initialized = false;
		if (downloadTask != null) {
			downloadTask.onCancelled();
		}
	}

	/**
	 * 根据按钮状态下载、打开或安装应用
	 */
	public void onDownloadClick() {
		// Dispatches on app.getDownOrWatch(): the download label checks the network and then
		// downloads, watch opens the app, install runs the installer.
		if (app != null) {
			if (app.getDownOrWatch().equals(getResources().getString(R.string.downLoad1))) {
				checkNetworkBeforeDownload();
			} else if (app.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
				openOrInstallApp(app);
			} else if (app.getDownOrWatch().equals(getResources().getString(R.string.install))) {
				installApk();
			}
		}
	}
	
	/**
	 * 检测网络，绘制对话框
	 */
	public void checkNetworkBeforeDownload() {
		// Network type 1 downloads at once. Types 2 and 3 ask for confirmation and name the mobile
		// network. Any other value does nothing.
		int networkType = VWeChatApplication.getInstance().getNetworkType();
		if (networkType == 1) {
			startDownload();
		} else if (networkType == 2 || networkType == 3) {
			AlertDialog.Builder builder = null;
			builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			ConnectivityManager connectivityManager = (ConnectivityManager) EnterpriseAppDetailActivity.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// The confirmation appears only when an active network is available; the negative
			// button just closes the dialog.
			if (networkInfo != null && networkInfo.isAvailable()) {
				builder.setMessage(
						"您当前网络为"
								+ NetworkUtils
										.getMobileNetworkName(EnterpriseAppDetailActivity.this)
								+ "，" + "您确定要下载吗?").setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								startDownload();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});
				builder.show();
			}
		}
	}

	
	/**
	 * 执行安装
	 */
	private void installApk() {

		// The installer needs external storage; without it only a toast is shown.
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			String path = "";
			// The directory must match the one DownLoadAsync writes to: preset apps and corporate
			// apps use separate subfolders.
			if (appType) {
				path = Constant.appFilePath + "ApplicationPreset";
			} else {
				path = Constant.appFilePath + "CorpApp";
			}

			File dirFiles = new File(path);
			if (!dirFiles.exists() && !(dirFiles.mkdirs())) {
				UIHelper.showToast(this, "文件不存在");
			} else {

				String fileName = "";

				if (app != null) {
					// The local file name is the last path segment of ftpUrl, so
					// "/apps/corp/demo.apk" becomes "demo.apk"; a URL without "/" is used whole.
					fileName = app.getFtpUrl();
					if (fileName != null && fileName.contains("/")) {
						fileName = fileName.substring(fileName
								.lastIndexOf("/") + 1);
					}
				}

				File file = new File(dirFiles.getAbsolutePath() + "/"
						+ fileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setDataAndType(
							Uri.parse("file://" + file.toString()),
							"application/vnd.android.package-archive");
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void startDownload() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			// Switches the bottom area to the progress bar and the cancel label before the task
			// starts, so the cancel paths find the task already set.
			downAppButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			downloadButton.setText("取消");
			downloadTask = new DownLoadAsync();
			downloadTask.execute();
		}
	}

	// 下载
	private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

		/**
		 * Progress messages from the transfer are posted to progressHandler on the UI thread.
		 */
		ContinueFTP ftp = new ContinueFTP(progressHandler);

		@Override
		protected DownloadStatus doInBackground(Object... params) {
			DownloadStatus downStatus = null;
			try {
				// A non-numeric port throws here, and the catch returns null.
				Integer portparams = Integer.parseInt(ftpPort);
				ftp.connectAndLogin(ftpIp, portparams, ftpUser, ftpPassword);
				String path = "";
				if (appType) {
					path = Constant.appFilePath + "ApplicationPreset";
				} else {
					path = Constant.appFilePath + "CorpApp";
				}

				File dirFiles = new File(path);
				// Returns null when the download directory can neither be found nor created.
				if (!dirFiles.exists() && !(dirFiles.mkdirs())) {
					return null;
				} else {
					String fileName = "";
					String sourceFile = "";
					if (app != null) {
						fileName = app.getFtpUrl();
						if (fileName != null && fileName.contains("/")) {
							fileName = fileName.substring(fileName
									.lastIndexOf("/") + 1);
						}
						sourceFile = app.getFtpUrl();
					}

					File file = new File(dirFiles.getAbsolutePath() + "/"
							+ fileName);
					// 续传下载
					downStatus = ftp.downloadFile(sourceFile,
							file.getAbsolutePath());
					ftp.disconnect();
				}

				return downStatus;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downStatus;
		}

		@Override
		protected void onPostExecute(DownloadStatus result) {
			// A null result, from an exception or a directory failure, shows no message; the
			// button is still reset below.
			if (result == null) {

			} else if (result == DownloadStatus.Remote_File_Noexist) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "远程文件不存在");
			} else if (result == DownloadStatus.Local_Bigger_Remote) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "本地已经存在此文件");
				EnterpriseAppDetailActivity.this.installApk();
			} else if (result == DownloadStatus.Download_From_Break_Success) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "断点续传下载成功");
				AppDownButtonUtils utils = new AppDownButtonUtils(
						EnterpriseAppDetailActivity.this);
				// After a successful download the button state is recomputed before installing, so
				// the label reflects the new file.
				app = utils.resolveDownButtonState(app);
				installApk();
			} else if (result == DownloadStatus.Download_From_Break_Failed) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "断点续传下载失败");
				installApk();
			} else if (result == DownloadStatus.Download_New_Success) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "下载成功");
				AppDownButtonUtils utils = new AppDownButtonUtils(
						EnterpriseAppDetailActivity.this);
				app = utils.resolveDownButtonState(app);
				installApk();
			} else if (result == DownloadStatus.Download_New_Failed) {
				UIHelper.showToast(EnterpriseAppDetailActivity.this, "下载失败");
			}
			// Runs for every outcome, restoring the button labels from the app state and hiding
			// the progress bar.
			updateDownloadButton(app.getDownOrWatch());
			super.onPostExecute(result);

		}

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

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each message carries megabyte counts; the bar shows their ratio times 100, truncated
			// to an int.
			ContinueFTP.MessageObj m = (ContinueFTP.MessageObj) msg.obj;
			double t = m.downloadedMegabytes / m.totalMegabytes;
			int pro = (int) (t * 100);
			progressBar.setProgress(pro);
		}
	};

	BroadcastReceiver packageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires for every package add or remove on the device, not only this app's. Each one
			// recomputes the button state and reports the change to ServiceNoUtil.updateCorpInfo,
			// with true for added and false for removed.
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				AppDownButtonUtils utils = new AppDownButtonUtils(
						EnterpriseAppDetailActivity.this);
				// 重新获取按钮状态
				app = utils.resolveDownButtonState(app);
				app = app;
				ServiceNoUtil.updateCorpInfo(true, app.getPackageName(),
						app.getVersionCode(), app.getId());
			}
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

				AppDownButtonUtils utils = new AppDownButtonUtils(
						EnterpriseAppDetailActivity.this);
				app = utils.resolveDownButtonState(app);
				ServiceNoUtil.updateCorpInfo(false, app.getPackageName(),
						app.getVersionCode(), app.getId());
			}
			updateDownloadButton(app.getDownOrWatch());

		}
	};

	/**
	 * The version code must be numeric, or Integer.parseInt throws. A compareInstalledVersion
	 * result of 1 is treated as not installed.
	 */
	private void openOrInstallApp(EnterpriseApp app) {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(this, R.string.sd_null);
			return;
		}

		String packageName = app.getPackageName();
		int versionCode = Integer.parseInt(app.getVersionCode());
		// 判断应用是否安装，已安装打开此应用，未安装另行提示
		if (1 == ApkUtils.getInstance(this).compareInstalledVersion(getPackageManager(), packageName,
				versionCode)) {
			UIHelper.showToast(this, "此软件还未安装或者已经卸载掉");
			return;
		}
		// An empty or "0" isFreeLogin gives a plain launch, "1" fetches a token first, and any
		// other value launches with the app's stored token plus the user extras.
		if (StringUtils.isEmpty(app.getIsFreeLogin())
				|| "0".equals(app.getIsFreeLogin())) {
			Intent notifyIntent = AppUtils.getLaunchIntentForPackage(this, packageName);
			checkUpAddressUtil.startAppOrDetail(this, notifyIntent, "corp",
					app.getId());
		} else if ("1".equals(app.getIsFreeLogin())) {
			launchWithToken(packageName, app.getId());
		} else {

			Intent notifyIntent = AppUtils.getLaunchIntentForPackage(this, packageName);
			notifyIntent.putExtra("FromUserTelNum",
					LoginUtil.getCurrentUserName());
			notifyIntent.putExtra("FromUserId", LoginUtil.getMemberId(this));
			notifyIntent.putExtra("token", app.getToken());
			notifyIntent.putExtra("src", "v");
			checkUpAddressUtil.startAppOrDetail(this, notifyIntent, "corp",
					app.getId());
		}
	}

	/**
	 * Shows a loading dialog and posts squareId and the current member id (sent as telNum) to the
	 * cached SSO address. If no SSO address is cached, the request goes to an empty URL.
	 */
	public void launchWithToken(final String packageName, final String squareId) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> map = new HashMap<String, String>();
				String ssoUrl = ACache.get(
						EnterpriseAppDetailActivity.this).getAsString("SSOURL");
				String url = "";
				if (ssoUrl != null) {
					url = ssoUrl + "/SSO/SSO/getToken";
				}
				map.put("squareId", squareId);
				map.put("telNum", LoginUtil.getCurrentMemberId());
				return URLClientUtil.postForm(map, url);
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					if (!"".equals(result) && result != null) {
						JSONObject json = new JSONObject(result);
						// Only a "200" result launches the app, passing the returned token. Other
						// results show a data error; an empty reply shows a network error; parse
						// failures show a retry message.
						if (json.getString("result").equals("200")) {
							Intent notifyIntent = AppUtils
									.getLaunchIntentForPackage(ctx, packageName);
							notifyIntent.putExtra("FromUserTelNum",
									LoginUtil.getCurrentUserName());
							notifyIntent.putExtra("FromUserId",
									LoginUtil.getMemberId(EnterpriseAppDetailActivity.this));
							notifyIntent.putExtra("token",
									json.getString("token"));
							notifyIntent.putExtra("src", "v");
							checkUpAddressUtil.startAppOrDetail(EnterpriseAppDetailActivity.this,
									notifyIntent, "corp", squareId);
						} else {
							UIHelper.showToast(
									EnterpriseAppDetailActivity.this,
									"数据异常，请重试！");
						}
					} else {
						UIHelper.showToast(
								EnterpriseAppDetailActivity.this,
								"连接异常，请检查网络！");
					}
				} catch (Exception e) {
					UIHelper.showToast(EnterpriseAppDetailActivity.this,
							"连接异常，请重试！");
				}

			}

		}.execute();
	}

	/**
	 * 应用截图适配器
	 */
	class ImageLoaderAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ImageLoaderAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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
			ChatHolder holder;
			// Recycled cells keep their ImageView in a holder set as the view tag, so findViewById
			// runs only once per inflated cell.
			if (convertView == null) {
				// 获得view
				holder = new ChatHolder();
				convertView = inflater.inflate(R.layout.app_detail_info_item,
						null);
				// 获得imageview
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.image);
				// 设置tag
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}
			String imageUrl = imageUrls.get(position);

			// Resetting to the placeholder first stops a recycled cell from briefly showing its
			// previous screenshot.
			holder.imageView.setImageResource(R.drawable.empty_photo);
			if (StringUtils.isNotEmpty(imageUrl)) {
				ImageLoaderUtil.displayImage(URLConnect
						.resolveUrl(imageUrl), holder.imageView);
			}
			return convertView;
		}

		private class ChatHolder {
			private ImageView imageView;
		}

	}

	/**
	 * 处理后退键操作
	 * 
	 * @param keyCode
	 *            获取按键
	 * @param event
	 *            获取按键事件
	 * @return 是否已处理该按键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Handles only the first back press: it stops any running download before finishing. Other
		// keys and repeated back events return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			result = true;
			if (downloadTask != null) {
				downloadTask.onCancelled();
			}
			finish();
			EnterpriseAppDetailActivity.this.overridePendingTransition(
					R.anim.push_in, R.anim.push_out);
		}

		return result;
	}
}
