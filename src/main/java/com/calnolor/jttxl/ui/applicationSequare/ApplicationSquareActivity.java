/*
 * Shows a list of square applications fetched page by page from the system server, and lets the
 * user download each package over FTP, install it, or open it once it is installed.
 * ApplicationSquareAsync posts the page request and stores the FTP host and decoded credentials
 * from the reply. It runs refreshStatus on each entry to set its button label, then rebuilds
 * squareInfos as a copy of the accumulated allInfos for showList. Item taps remember
 * selectedIndex, which the download task, the install and open steps and the package broadcast
 * receiver all read back to find the entry to act on. A finished download refreshes that entry's
 * label, records it in the ACache download flag and starts the installer.
 */
package com.calnolor.jttxl.ui.applicationSequare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennodor.utils.AppUtils;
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
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.MeApplicationAddActivity;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationSquareActivity extends BaseActivity implements View.OnClickListener,
	XListView.IXListViewListener {
	private TextView titleView;
	private Button retryButton;
	private XListView listView;
	private ApplicationSequareAdapter adapter;
	/**
	 * True until the first showList call; while it is true, showList stays silent instead of
	 * toasting an end-of-list or failure message.
	 */
	private Boolean firstLoad = true;
	/**
	 * Entries gathered across all loaded pages; cleared on refresh and on each resume, and the
	 * source from which squareInfos is copied.
	 */
	private ArrayList<ApplicationSquareInfo> allInfos = new ArrayList<ApplicationSquareInfo>();
	/**
	 * Copy of allInfos that the adapter shows and selectedIndex indexes into; null until the first
	 * list load succeeds.
	 */
	private ArrayList<ApplicationSquareInfo> squareInfos;
	/**
	 * Set by the background load when the server answers with the plain text offline;
	 * onPostExecute shows the offline tip and clears it again.
	 */
	private Boolean offline = false;
	/**
	 * refreshAllowed and loadMoreAllowed stop a second pull from starting another load; the list
	 * task's onPostExecute sets both back to true.
	 */
	private boolean refreshAllowed = true;
	private boolean loadMoreAllowed = true;
	private int pageIndex = 1;
	/**
	 * With pageIndex 1 a page holds up to 100000 rows, so any shorter list, for example 40 rows,
	 * counts as the last page.
	 */
	private int pageSize = 100000;
	/**
	 * Tells the background load to clear allInfos before adding the new page, so a pull to refresh
	 * replaces the list instead of appending to it.
	 */
	private Boolean refreshing = false;
	private RelativeLayout loadLayout;
	private IntentFilter packageFilter;
	/**
	 * Position of the last tapped item; the download task, install, open and package broadcasts
	 * later use it to pick their entry.
	 */
	private int selectedIndex;
	private DownLoadAsync downloadTask;
	private Dialog downloadDialog;
	private ProgressBar progressBar;
	private TextView percentView;
	private TextView remoteSizeView;
	public LayoutInflater inflater;
	private DecimalFormat sizeFormat;

	LoadingDialog loadingDialog;

	/**
	 * Receives download progress from ContinueFTP on the main thread and updates the dialog views
	 * found in showDownloadDialog; for example 2.5 of 10 megabytes gives 25 percent and the text
	 * 2.5M/10M.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
			// The ratio is computed in floating point before the int cast truncates it, so the bar
			// shows 100 only when the downloaded amount equals the total.
			int percent = (int) (obj.downloadedMegabytes / obj.totalMegabytes * 100.0);
			progressBar.setProgress(percent);
			percentView.setText(sizeFormat.format(obj.downloadedMegabytes) + "M/");
			remoteSizeView.setText(sizeFormat.format(obj.totalMegabytes) + "M");
			// Reaching 100 percent closes the dialog here; the download task's onPostExecute
			// dismisses it again in any case.
			if (100 == percent) {
				if (null != downloadDialog) {
					downloadDialog.dismiss();
				}
			}
		}
	};
	private ACache cache;

	/**
	 * 装包，卸包监听广播
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 接收安装广播
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				// Any package install or removal rechecks only the entry at selectedIndex against
				// its local APK and installed version, then redraws the list.
				if (null != squareInfos && selectedIndex < squareInfos.size()) {
					ApplicationSquareInfo selectInfo = squareInfos
							.get(selectedIndex);
					refreshStatus(selectInfo);
					adapter.setList(squareInfos);
					adapter.notifyDataSetChanged();
				}
			}
			// 接收卸载广播
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				if (null != squareInfos && selectedIndex < squareInfos.size()) {
					ApplicationSquareInfo selectInfo = squareInfos
							.get(selectedIndex);
					refreshStatus(selectInfo);
					adapter.setList(squareInfos);
					adapter.notifyDataSetChanged();

				}
			}
		}
	};
	/**
	 * FTP connection settings filled from the list reply when its result is 200; they stay empty
	 * until then.
	 */
	public String ftpIp = "";
	public String ftpPort = "";
	public String ftpUser = "";
	public String ftpPassword = "";
	/**
	 * Result code of the latest list reply; onPostExecute treats only 200 as success.
	 */
	private String resultCode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_square);
		cache = ACache.get(this);
		initView();
		bindListeners();
		// The pattern prints at most two decimals and drops trailing zeros, so 3.10 shows as 3.1
		// and 1.0 as 1.
		sizeFormat = new DecimalFormat("###.##");
	}

	public void initView() {
		titleView = (TextView) findViewById(R.id.top_one_title_textview);
		titleView.setText(R.string.me_application);
		retryButton = (Button) findViewById(R.id.retry_btn);
		listView = (XListView) findViewById(R.id.listView);
		listView.setPullLoadEnable(true);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		// 装包卸包监听
		packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// These package broadcasts carry a package: URI, so the scheme must be added or the filter
		// matches none of them.
		packageFilter.addDataScheme("package");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		ApplicationSquareActivity.this.registerReceiver(packageReceiver,
				packageFilter);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void bindListeners() {
		listView.setXListViewListener(this);
		retryButton.setOnClickListener(this);
	}

	// 注销广播
	@Override
	protected void onDestroy() {
		ApplicationSquareActivity.this.unregisterReceiver(packageReceiver);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Flips to false until the load's onPostExecute resets it, so repeated pulls start only
		// one load.
		if (refreshAllowed) {
			refreshAllowed = !refreshAllowed;
			listView.footerView.show();
			listView.footerView.setEnabled(true);
			// Restarting at page 1 with refreshing set makes the background load clear allInfos
			// before adding the results.
			pageIndex = 1;
			refreshing = true;
			try {
				new ApplicationSquareAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stops the header and footer animations at once, without waiting for the started load
			// to finish.
			finishRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if (loadMoreAllowed) {
			loadMoreAllowed = !loadMoreAllowed;
			// Nothing is loaded when the footer is disabled or the list is still empty.
			if (listView.footerView.isEnabled() && null != allInfos
					&& allInfos.size() > 0) {
				// With pageSize 100000 and pageIndex 1, a list of 40 entries is below 100000, so
				// the end is reached, the footer is hidden and a finished toast shows.
				if (allInfos.size() < pageIndex * pageSize) {
					listView.footerView.hide();
					listView.footerView.setEnabled(false);
					listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
					UIHelper.showToast(this, R.string.finishLoad);
				} else {
					// Otherwise the page number is derived from the count: 200000 entries give 2
					// full pages, so pageIndex becomes 2 and then 3 for the request; 200001
					// entries give 3 and then 4.
					pageIndex = (allInfos.size() % pageSize) == 0 ? allInfos
							.size() / pageSize : allInfos.size() / pageSize + 1;
					pageIndex++;
					try {
						new ApplicationSquareAsync().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			finishRefresh();
		}
	}

	private void finishRefresh() {
		try {
			listView.stopRefresh();
			listView.stopLoadMore();
			// The refresh time is shown as raw milliseconds since the epoch.
			listView.setRefreshTime("" + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showList() {
		// The adapter is created on the first non-empty result and reused, with a new list,
		// afterwards.
		if (null != squareInfos && squareInfos.size() > 0) {
			if (null == adapter) {
				adapter = new ApplicationSequareAdapter(
						ApplicationSquareActivity.this, squareInfos);
				listView.setAdapter(adapter);
			} else {
				adapter.setList(squareInfos);
				adapter.notifyDataSetChanged();
			}
			// A list shorter than pageIndex * pageSize means there is nothing more to load, so the
			// footer is disabled.
			if (squareInfos.size() < pageIndex * pageSize) {
				listView.footerView.hide();
				listView.footerView.setEnabled(false);
				listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
				if (!firstLoad) {
					UIHelper.showToast(this, R.string.finishLoad);
				}
			}
		} else {
			// An empty or missing list also hides the footer; the failure toast is skipped on the
			// very first load.
			listView.footerView.hide();
			listView.footerView.setEnabled(false);
			listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
			if (!firstLoad) {
				UIHelper.showToast(this, R.string.failure);
			}
		}
		// Cleared after the first call so that later calls show their toasts.
		firstLoad = false;
	}

	public void onItemClick(int position) {
		this.selectedIndex = position;
		if (null != squareInfos && position < squareInfos.size()) {
			ApplicationSquareInfo info = squareInfos.get(position);
			if (info != null) {
				// Category 1 entries open their ftpUrl with a view intent, and any failure to
				// start it is ignored.
				if ("1".equals(info.getCategory())) { // 网页
					try {
						String ftpUrl = info.getFtpUrl();
						Intent itWeb = new Intent(Intent.ACTION_VIEW,
								Uri.parse(ftpUrl));
						startActivity(itWeb);
					} catch (Exception e) {

					}
				} else {
					// Other entries dispatch on the button label that refreshStatus set, compared
					// against the download, watch and install strings.
					if (info.getDownOrWatch().equals(
							getResources().getString(R.string.downLoad))) {
						// 下载
						downloadApp(position);
					} else if (info.getDownOrWatch().equals(
							getResources().getString(R.string.watch))) {
						// 查看
						watchApp();
					} else if (info.getDownOrWatch().equals(
							getResources().getString(R.string.install))) {
						// 安装
						installApp();
					}

				}
			}
		}
	}

	/**
	 * 查看
	 */
	private void watchApp() {
		// Without an SD card path only a toast is shown.
		String sD = EyouthTools.getInstance().getSdCardPath();
		if (null == sD) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			String localPath = Constant.BASE_PATH + "ApplicationSquare";
			File fileDic = new File(localPath);
			// mkdirs creates the folder when it is missing; the branch runs when the folder exists
			// or was just made.
			if (fileDic.exists() || fileDic.mkdirs()) {
				if (null != squareInfos && selectedIndex < squareInfos.size()) {
					ApplicationSquareInfo squareInfo = squareInfos
							.get(selectedIndex);
					if (squareInfo != null) {
						String apk = squareInfo.getFtpUrl();
						String name = "";
						// 过滤文件名
						if (null != apk && apk.contains("/")) {
							name = apk.substring(apk.lastIndexOf("/") + 1);
						} else {
							name = apk;
						}
						File apkFile = new File(fileDic.getAbsolutePath() + "/" + name);
						if (apkFile.exists()) {
							// 获取程序包名
							String applicationPackageName = ApkUtils.getInstance(this).getPackageNameFromApk(apkFile);
							if (applicationPackageName != null) {
								int applicationVersionCode = ApkUtils.getInstance(this).getVersionCodeFromApk(apkFile);
								int installed = ApkUtils.getInstance(this).compareInstalledVersion(this.getPackageManager(),
										applicationPackageName, applicationVersionCode);
								// Result 1 from compareInstalledVersion means not installed; any
								// other result goes on to launch the app.
								if (1 == installed) {
									// 未安装对应的程序或者已经卸载成功
									UIHelper.showToast(ApplicationSquareActivity.this,
											"此软件还未安装或者已经卸载掉");
								} else {
									String isFreeLogin = squareInfo.getIsFreeLogin();
									String id = squareInfo.getId();
									String token = squareInfo.getToken();

									// Apps with isFreeLogin 0, or with an empty package name,
									// start with the plain launch intent; 1 first fetches a token
									// from the SSO server; any other value passes the token stored
									// on the entry.
									if (StringUtils.isEmpty(applicationPackageName)
											|| "0".equals(isFreeLogin)) {
									//非免登应用直接打开
										checkUpAddressUtil.startAppOrDetail(
												ApplicationSquareActivity.this,
												AppUtils.getLaunchIntentForPackage(
														ApplicationSquareActivity.this,
														applicationPackageName), "system",squareInfo.getId());
									} else if ("1".equals(isFreeLogin)){
										//免登录应用等待从服务器获取token
										launchWithToken(applicationPackageName, id);
									} else {
										//带token应用
										Intent intent = AppUtils.getLaunchIntentForPackage(ApplicationSquareActivity.this, applicationPackageName);
										// The launched app receives the user's phone number, the
										// user id, the entry's token and src v.
										intent.putExtra("FromUserTelNum", LoginUtil.getUserTelNum());
										intent.putExtra("FromUserId", LoginUtil.getUserId(ApplicationSquareActivity.this));
										intent.putExtra("token", token);
										intent.putExtra("src","v");
										checkUpAddressUtil.startAppOrDetail(
												ApplicationSquareActivity.this,
												intent, "system",squareInfo.getId());
									}
								}
							}

						} else {
							UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
						}
					}
				}
			} else {
				UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
			}
		}
	}

	/**
	 * 安装
	 */
	private void installApp() {
		String sD = EyouthTools.getInstance().getSdCardPath();
		if (null == sD) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			String localPath = Constant.BASE_PATH + "/ApplicationSquare";
			File fileDic = new File(localPath);
			if (fileDic.exists() || fileDic.mkdirs()) {
				if (null != squareInfos && selectedIndex < squareInfos.size()) {
					String apk = "";
					String name = "";
					ApplicationSquareInfo squareInfo = squareInfos
							.get(selectedIndex);
					if (squareInfo != null) {
						apk = squareInfo.getFtpUrl();
						// 过滤文件名
						if (null != apk && apk.contains("/")) {
							name = apk.substring(apk.lastIndexOf("/") + 1);
						} else {
							name = apk;
						}
					}
					File apkFile = new File(fileDic.getAbsolutePath() + "/" + name);
					// 安装应用
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						intent.setDataAndType(
								Uri.parse("file://" + apkFile.toString()),
								"application/vnd.android.package-archive");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				UIHelper.showToast(ApplicationSquareActivity.this, "文件不存在");
			}
		}
	}

	public void downloadApp(int position) {
		int netWorkType = VWeChatApplication.getInstance()
				.getNetworkType();
		// Network type 1 downloads at once; types 2 and 3 ask first, naming the mobile network;
		// any other type does nothing.
		if (netWorkType == 1) {
			startDownload();
		} else if (netWorkType == 2 || netWorkType == 3) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// The confirmation appears only when an active network is available; otherwise the tap
			// has no effect.
			if (networkInfo != null && (networkInfo.isAvailable())) {
				String tips = "您当前网络为"
						+ NetworkUtils.getMobileNetworkName(this)
						+ "，您确定要下载吗?";
				builder.setMessage(tips)
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int id) {
										startDownload();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Cancel just closes the dialog without downloading.
									public void onClick(
											DialogInterface dialog,
											int id) {
									}
								}).show();
			}
		}
	}

	private void startDownload() {
		String sD = EyouthTools.getInstance().getSdCardPath();
		// Without an SD card path neither the dialog nor the task is started.
		if (null == sD) {
			UIHelper.showToast(this, R.string.sd_null);
		} else {
			// The dialog must be shown before the task runs, since progressHandler writes to the
			// views that showDownloadDialog looks up.
			showDownloadDialog();
			downloadTask = new DownLoadAsync();
			downloadTask.execute();
		}
	}

	private void showDownloadDialog() {
		downloadDialog = new DownLoadCustomDialog(ApplicationSquareActivity.this,
				R.style.dialogNeed);
		// The progress views are looked up only after show, once the dialog window holds its
		// content.
		downloadDialog.show();
		View layoutMain = downloadDialog.getWindow().getDecorView();
		progressBar = (ProgressBar) layoutMain.findViewById(R.id.progresssBar_id);
		percentView = (TextView) layoutMain.findViewById(R.id.down_percent_value);
		remoteSizeView = (TextView) layoutMain.findViewById(R.id.down_remote_value);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog sets the application's enabledFlag and calls the task's
				// onCancelled, which cancels the task.
				if (null != downloadTask) {
					VWeChatApplication.getInstance().enabledFlag = true;
					downloadTask.onCancelled();
				}
			}
		});
	}

	private class DownLoadAsync extends AsyncTask<Object, Void, DownloadStatus> {
		@Override
		protected DownloadStatus doInBackground(Object... para) {
			DownloadStatus status = null;
			try {
				// The port comes from the last list reply; a parse failure is caught below and the
				// task then returns a null status.
				Integer port = Integer.parseInt(ftpPort);
				String ftpPath = "";
				String ftpFileName = "";
				String apk = "";
				String name = "";

				// ContinueFTP posts its progress messages to progressHandler while it downloads.
				ContinueFTP ftp = new ContinueFTP(progressHandler);
				ftp.connectAndLogin(ftpIp, port, ftpUser, ftpPassword);
				String localPath = Constant.BASE_PATH
						+ "ApplicationSquare";
				File fileDic = new File(localPath);
				if(fileDic.exists()
						|| fileDic.mkdirs()){
                    // Reads the entry at selectedIndex from the background thread; the remote path
                    // is the full ftpUrl and the local file takes its last segment.
                    if (null != squareInfos && squareInfos.size() > 0
                            && selectedIndex < squareInfos.size()) {
                        ApplicationSquareInfo squareInfo = squareInfos
                                .get(selectedIndex);
                        if (squareInfo != null) {
                            apk = squareInfo.getFtpUrl();
                            // 过滤文件名
                            if (null != apk && apk.contains("/")) {
                                name = apk.substring(apk.lastIndexOf("/") + 1);
                            } else {
                                name = apk;
                            }
                            ftpFileName = name;
                            ftpPath = squareInfo.getFtpUrl();
                        }
                    }
                    // Saves into the ApplicationSquare folder under the same name and returns the
                    // DownloadStatus that onPostExecute branches on.
                    status = ftp.downloadFile(ftpPath, new File(fileDic.getAbsolutePath()
                            + "/" + ftpFileName).getAbsolutePath());
                    ftp.disconnect();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}

		/**
		 * 后续安装，刷新处理
		 */
		protected void onPostExecute(DownloadStatus status) {
			// The dialog is dismissed on every outcome, including a null status from a caught
			// exception.
			if (null != downloadDialog) {
				downloadDialog.dismiss();
			}

			if (null != status) {
				if (DownloadStatus.Remote_File_Noexist == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "远程文件不存在");
				} else if (DownloadStatus.Local_Bigger_Remote == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "本地已经存在此文件");
					installApp();
				} else if (DownloadStatus.Download_From_Break_Success == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "断点续传下载成功");
					if (null != squareInfos
							&& selectedIndex < squareInfos.size()) {
						ApplicationSquareInfo selectInfo = squareInfos
								.get(selectedIndex);
						ApplicationSquareInfo squareInfo = refreshStatus(selectInfo);
						adapter.setList(squareInfos);
						adapter.notifyDataSetChanged();
						
						if (null != squareInfo) {
							String apk = squareInfo.getFtpUrl();
							// 过滤文件名
							if (null != apk && apk.contains("/")) {
								String name = apk.substring(apk.lastIndexOf("/") + 1);
								// The record is written only when ftpUrl contains a slash; a bare
								// name skips it.
								recordDownload(name, squareInfo.getId());
							}
						}
					}
					installApp();
				} else if (DownloadStatus.Download_From_Break_Failed == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "断点续传下载失败");
				} else if (DownloadStatus.Download_New_Success == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "下载成功");
					if (null != squareInfos
							&& selectedIndex < squareInfos.size()) {
						ApplicationSquareInfo selectInfo = squareInfos
								.get(selectedIndex);
						ApplicationSquareInfo squareInfo = refreshStatus(selectInfo);
						adapter.setList(squareInfos);
						adapter.notifyDataSetChanged();
						
						if (null != squareInfo) {
							String apk = squareInfo.getFtpUrl();
							// 过滤文件名
							if (null != apk && apk.contains("/")) {
								String name = apk.substring(apk.lastIndexOf("/") + 1);
								recordDownload(name, squareInfo.getId());
							}
						}
					}
					installApp();
				} else if (DownloadStatus.Download_New_Failed == status) {
					UIHelper.showToast(ApplicationSquareActivity.this, "下载失败");
				}
			}
			super.onPostExecute(status);
		}

		@Override
		protected void onCancelled() {
			cancel(true);
		}
	}

	/**
	 * 记录信息
	 */
	private void recordDownload(String name, String id) {
		// Appends one item pkg,1,,name,id to the semicolon-separated DOWNLOAD_FLAG string in
		// ACache, using the package name read from the downloaded APK.
		String sD = EyouthTools.getInstance().getSdCardPath();
		if (null != sD) {
			String localPath = Constant.BASE_PATH
					+ "/ApplicationSquare";
			File fileDic = new File(localPath);
			File apkFile = new File(fileDic.getAbsolutePath() + "/" + name);
			String applicationPackageName = ApkUtils.getInstance(this).getPackageNameFromApk(apkFile);
			// 将下载标记应用记录到缓存文件中
			String downloadFlag = cache
					.getAsString(Constant.DOWNLOAD_FLAG);
			StringBuffer snw = null;
			if (null != downloadFlag && !"".equals(downloadFlag)) {
				snw = new StringBuffer(downloadFlag);
				snw.append(";");
			} else {
				downloadFlag = "";
				snw = new StringBuffer("");

			}
			// This is a substring test on the whole string, so a package already mentioned
			// anywhere is not added again; for example a,1,,x.apk,5 plus package b, file y.apk and
			// id 7 becomes a,1,,x.apk,5;b,1,,y.apk,7.
			if (null != applicationPackageName && !downloadFlag.contains(applicationPackageName)) {
				snw.append(new StringBuffer(applicationPackageName)
						.append(",1").append(",")
						.append("," + name).append("," + id)
						.toString());
				cache.put(
						Constant.DOWNLOAD_FLAG, snw.toString());
			}
		}
	}

	/**
	 * Sets the entry's button label from local state and returns the same object: download without
	 * an SD card, folder or APK file, or when reading the APK throws; install when the APK has no
	 * package name or is not installed; watch when it is installed.
	 */
	private ApplicationSquareInfo refreshStatus(
			ApplicationSquareInfo squareInfo) {
		String sD = EyouthTools.getInstance().getSdCardPath();
		if (null == sD) {
			squareInfo.setDownOrWatch(getResources().getString(
					R.string.downLoad));
		} else {
			String localPath = Constant.BASE_PATH
					+ "/ApplicationSquare";
			File fileDic = new File(localPath);
			if (fileDic.exists() || fileDic.mkdirs()) {
				String apk = squareInfo.getFtpUrl();
				String name = "";
				// 过滤文件名
				if (null != apk && apk.contains("/")) {
					name = apk.substring(apk.lastIndexOf("/") + 1);
				} else {
					name = apk;
				}
				File apkFile = new File(fileDic.getAbsolutePath() + "/" + name);
				if (apkFile.exists()) {
					try {
						// 获取程序包名
						String applicationPackageName = ApkUtils.getInstance(
								this).getPackageNameFromApk(apkFile);
						int applicationVersionCode = ApkUtils
								.getInstance(this).getVersionCodeFromApk(apkFile);
						if (applicationPackageName == null) {
							squareInfo.setDownOrWatch(getResources().getString(
									R.string.install));
						} else {

							int installed = ApkUtils.getInstance(this).compareInstalledVersion(
									this.getPackageManager(),
									applicationPackageName,
									applicationVersionCode);
							// Results 0 and 2 mark the entry openable and also add it to the
							// DOWNLOAD_FLAG record, here with the entry's display name in place of
							// the file name.
							if (0 == installed || 2 == installed) {
								squareInfo.setDownOrWatch(getResources()
										.getString(R.string.watch));

								// 将下载标记应用记录到缓存文件中
								String downloadFlag = cache
										.getAsString(Constant.DOWNLOAD_FLAG);
								StringBuffer snw = null;
								if (null != downloadFlag && !"".equals(downloadFlag)) {
									snw = new StringBuffer(downloadFlag);
									snw.append(";");
								} else {
									downloadFlag = "";
									snw = new StringBuffer("");

								}
								if (!downloadFlag
										.contains(applicationPackageName)) {
									snw.append(new StringBuffer(
											applicationPackageName).append(",1")
											.append(",")
											.append("," + squareInfo.getName())
											.append("," + squareInfo.getId())
											.toString());
									cache.put(
											Constant.DOWNLOAD_FLAG,
											snw.toString());
								}
							} else if (1 == installed) {
								// 未安装对应程序，提示安装应用
								squareInfo.setDownOrWatch(getResources()
										.getString(R.string.install));
							}
						}
					} catch (Exception e) {
						// 解析apk信息出错的情况下
						squareInfo.setDownOrWatch(getResources().getString(
								R.string.downLoad));
					}
				} else {
					// 文件不存在点击，提示下载
					squareInfo.setDownOrWatch(getResources().getString(
							R.string.downLoad));
				}
			} else {
				// 更新按钮提示为下载
				squareInfo.setDownOrWatch(getResources()
						.getString(R.string.downLoad));
			}
		}

		return squareInfo;
	}

	/**
	 * Async
	 */
	class ApplicationSquareAsync extends
			AsyncTask<Object, Void, ArrayList<ApplicationSquareInfo>> {

		@Override
		protected void onPreExecute() {
			loadLayout.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ApplicationSquareInfo> doInBackground(Object... para) {
			ArrayList<ApplicationSquareInfo> applications = null;
			try {
				// Requests the page with pageIndex and pageSize, isTop 0 and the company id that
				// ACache holds under ENTERPRISE_INFO.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("pageIndex", String.valueOf(pageIndex));
				map.put("pageSize", String.valueOf(pageSize));
				map.put("isTop", "0");
				map.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
				String jsonStr = URLClientUtil.postForm(map,
						URLConnect.getSysUrl(getApplicationContext())
								+ "/appSquare.do?act=getApplicationList");
				// A plain offline reply sets the flag and skips parsing.
				if (null != jsonStr && jsonStr.equals("offline")) {
					offline = true;
				} else if (null != jsonStr) {
					JSONObject result = new JSONObject(jsonStr);
					if (null != result) {
						resultCode = result.getString("result");
						// Only a 200 result updates the FTP settings; the user name and password
						// arrive Base64-encoded and are decoded here.
						if (null!= resultCode 
								&& "200".equals(resultCode.trim().toLowerCase())){
							ftpIp = result.getString("ip");
							ftpPort = result.getString("port");
							ftpUser = new String(Base64.decode(result.getString("username")));
							ftpPassword =  new String(Base64.decode(result.getString("password")));
						}
						// The app list is parsed whatever the result code; a missing appList
						// throws and is absorbed by the catch below.
						JSONArray jsonArray = result.getJSONArray("appList");
						if (null != jsonArray && jsonArray.length() > 0) {
							applications = new ArrayList<ApplicationSquareInfo>();

							// On refresh the old entries are dropped only once a non-empty list
							// has arrived.
							if (refreshing) {
								allInfos.clear();
							}
							int leng = jsonArray.length();
							for (int i = 0; i < leng; i++) {
								JSONObject appObj = jsonArray.optJSONObject(i);
								ApplicationSquareInfo appInfo = new ApplicationSquareInfo();
								if (null != appObj) {
									ApplicationSquareInfo applivationInfo = (ApplicationSquareInfo) ParseJSONTools
											.getInstance().parseObject(appObj,
													appInfo.getClass());
									if (applivationInfo != null) {
										// Each parsed entry gets its button label before it is
										// stored.
										applications.add(refreshStatus(applivationInfo));
									}
								}
							}

						}
					}
				}
				allInfos.addAll(applications);
				// squareInfos becomes a new list holding the same entry objects, so later changes
				// to allInfos do not alter the adapter's list.
				squareInfos = (ArrayList<ApplicationSquareInfo>) allInfos
						.clone();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return applications;
		}

		@Override
		protected void onPostExecute(ArrayList<ApplicationSquareInfo> applications) {

			loadLayout.setVisibility(View.GONE);

			if (offline) {
				offline = false;
				showOffLineTis(ApplicationSquareActivity.this);
			} else {
				// When detect returns false, neither the list nor any message is shown.
				if (detect(ApplicationSquareActivity.this)) {
					if (null != resultCode && "200".equals(resultCode.trim().toLowerCase())) {
						if (null != applications && applications.size() > 0) {
							showList();
						} else {
							// 第一次加载失败显示重试按钮
							if (1 == pageIndex && !refreshing) {
								retryButton.setVisibility(View.VISIBLE);
							} else {
								UIHelper.showToast(ApplicationSquareActivity.this,
										R.string.failure);
							}
						}
					} else {
						// 第一次加载失败显示重试按钮
						if (1 == pageIndex && !refreshing) {
							retryButton.setVisibility(View.VISIBLE);
						} else {
							UIHelper.showToast(ApplicationSquareActivity.this,
									R.string.failure);
						}
					}
					super.onPostExecute(applications);
				}
			}
			// These flags are reset on every outcome, including offline, so the next refresh or
			// load more can start.
			refreshing = false;
			refreshAllowed = true;
			loadMoreAllowed = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry_btn:
			try {
				// Retry reloads with the current pageIndex and refreshing values.
				new ApplicationSquareAsync().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to MeApplicationAddActivity with a slide animation and is consumed; repeated
		// back events and other keys are not handled.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			startActivity(new Intent(this,
					MeApplicationAddActivity.class));
			finish();
			overridePendingTransition(R.anim.push_in,
					R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		// Each return to the screen discards the gathered entries and reloads them, which also
		// recomputes every entry's label.
		allInfos.clear();
		new ApplicationSquareAsync().execute();
		super.onResume();
	}

	/**
	 * Shows a waiting dialog, posts the square id and phone number to the SSO getToken endpoint
	 * whose base URL is cached under SSOURL, and on result 200 launches the package with the
	 * returned token.
	 */
	public void launchWithToken(final String pkg, final String appId){
		loadingDialog = new LoadingDialog(ApplicationSquareActivity.this,R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void,Void,String>(){
			@Override
			protected String doInBackground(Void... voids) {
				HashMap<String, String> map = new HashMap<>();
				String url = ACache.get(ApplicationSquareActivity.this).getAsString("SSOURL");
				map.put("squareId", appId);
				map.put("telNum", LoginUtil.getTelNum());
				// With no cached base URL an empty address is passed to postForm.
				return URLClientUtil.postForm(map, null == url ? "" : url + "/SSO/SSO/getToken");
			}
			@Override
			protected void onPostExecute(String s) {
				loadingDialog.dismiss();
				try {
					// An empty or null reply is reported as a connection problem; a reply that is
					// not JSON or lacks its fields lands in the catch and asks the user to retry.
					if (!"".equals(s) && s != null) {
						JSONObject js = new JSONObject(s);
						if(js.getString("result").equals("200")){
							Intent i = AppUtils.getLaunchIntentForPackage(ctx,pkg);
							i.putExtra("FromUserTelNum", LoginUtil.getUserTelNum());
							i.putExtra("FromUserId", LoginUtil.getUserId(ApplicationSquareActivity.this));
							i.putExtra("token", js.getString("token"));
							i.putExtra("src", "v");
							checkUpAddressUtil.startAppOrDetail(ApplicationSquareActivity.this,i,"system",appId);
						}else{
							UIHelper.showToast(ApplicationSquareActivity.this, "数据异常，请重试！");
						}
					} else {
						UIHelper.showToast(ApplicationSquareActivity.this, "连接异常，请检查网络！");
					}
				} catch (Exception e) {
					UIHelper.showToast(ApplicationSquareActivity.this, "连接异常，请重试！");
				}
			}
		}.execute();
	}
}
