/*
 * Shows a pull-to-refresh list of apps fetched from the server for a corp id, and lets the user
 * download, install, open or subscribe to each entry. loadAppList runs buildAppListUrl on a
 * background thread, parseAppList fills appList and the FTP credentials from the JSON reply, and
 * then posts a message to messageHandler, which swaps or refreshes the adapter and the footer
 * text. An item action first stores selectedPosition, which the download task, the install step
 * and the package receiver all read to find their entry. Downloads run through ContinueFTP on a
 * DownLoadAsync task and report progress to progressHandler, whose dialog views showDownloadDialog
 * must set up first. Subscribing goes through toggleAttention, which updates the local stores and
 * then reloads the list.
 */
package com.calnolor.jttxl.ui.im.serverno;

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
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calnolor.jttxl.ui.applicationSequare.ApkUtils;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownLoadCustomDialog;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.applicationSequare.ParseJSONTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.mypwd.util.AppDownButtonUtils;
import com.calnolor.jttxl.ui.im.serverno.adapter.EnterpriseAppAdapter;
import com.calnolor.jttxl.ui.im.serverno.model.EnterpriseApp;
import com.calnolor.jttxl.ui.im.serverno.util.APKSharedUtil;
import com.calnolor.jttxl.ui.im.serverno.util.ServiceNoUtil;
import com.calnolor.jttxl.ui.im.util.Base64;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.setting.subscribe.util.SubscribeUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.workCircleListView.PullToRefreshListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterpriseAppActivity extends BaseActivity{

	private PullToRefreshListView listView;
	private EnterpriseAppAdapter appAdapter; 
	/**
	 * Holds the entries of the latest load only: parseAppList clears it before parsing, so each
	 * load replaces the list rather than appending to it.
	 */
	private List<EnterpriseApp> appList = new ArrayList<EnterpriseApp>();
	EditText searchEdit;
	String telNum = "";
	String userId = "";
	protected InputMethodManager inputManager;
	LoadingDialog loadingDialog;
	private View footerView;// 底部loading
	private TextView footerText;
	private ProgressBar footerProgress;
	/**
	 * Footer state values set in messageHandler: 4 means the list is empty, 3 means every entry is
	 * loaded, and 1 means another page may exist; the scroll listener fetches the next page only
	 * in state 1.
	 */
	private int footerState;// 底部loading状态
	private IntentFilter packageFilter;
	/**
	 * Index into appList of the entry last acted on; handleItemAction sets it, and the package
	 * receiver, DownLoadAsync and openDownloadedApk read it to pick their entry.
	 */
	private int selectedPosition;
	private ProgressBar downloadProgress;
	private Dialog downloadDialog;
	private TextView downloadPercent;
	private TextView downloadSize;
	private DecimalFormat sizeFormat;
	private DownLoadAsync downloadTask;
	protected ACache cache;
	public LayoutInflater inflater;
	protected Button retryButton;
	/**
	 * Receives ContinueFTP progress messages on the UI thread and writes to the views that
	 * showDownloadDialog looked up, so a download must never start before that dialog exists.
	 */
	private Handler progressHandler = new Handler() {  // handle to update the download progressBar
		
		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj messageObj = (ContinueFTP.MessageObj) msg.obj;
			double total = messageObj.totalMegabytes;
			double remoteport = messageObj.downloadedMegabytes;
			// Example: totalMegabytes 20.0 and downloadedMegabytes 5.5 give (int)(5.5 / 20.0 *
			// 100) = 27, with the texts "5.5M/" and "20M" under the "###.##" format.
			int currentProgress = (int) (remoteport / total *100);
			downloadProgress.setProgress(currentProgress);
			downloadPercent.setText(sizeFormat.format(remoteport) + "M/");
			downloadSize.setText(sizeFormat.format(total) + "M");
			// The dialog closes as soon as the rounded progress reaches 100, before
			// DownLoadAsync.onPostExecute runs and dismisses it again.
			if (100 == currentProgress && downloadDialog != null) {
				downloadDialog.dismiss();
			}
		}
	};
	
	/**
	 * Listens for package install and remove broadcasts, which is why initViews adds the "package"
	 * data scheme to the filter; either way it re-resolves the button state of the entry at
	 * selectedPosition, not of the package named in the intent, records it through ServiceNoUtil
	 * and redraws the list.
	 */
	BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				if (appList != null && selectedPosition < appList.size()) {
					EnterpriseApp enterpriseApp = appList.get(selectedPosition);
					AppDownButtonUtils tool = new AppDownButtonUtils(EnterpriseAppActivity.this);
					enterpriseApp = tool.resolveDownButtonState(enterpriseApp);
					ServiceNoUtil.updateCorpInfo(true, enterpriseApp.getPackageName(), enterpriseApp.getVersionCode(),enterpriseApp.getId());
					appAdapter.setApps(appList);
					appAdapter.notifyDataSetChanged();
				}
			}
			if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
				if (appList != null && selectedPosition < appList.size()) {
					EnterpriseApp enterpriseApp = appList.get(selectedPosition);
					AppDownButtonUtils tool = new AppDownButtonUtils(EnterpriseAppActivity.this);
					enterpriseApp = tool.resolveDownButtonState(enterpriseApp);
					ServiceNoUtil.updateCorpInfo(false, enterpriseApp.getPackageName(), enterpriseApp.getVersionCode(),enterpriseApp.getId());
					appAdapter.setApps(appList);
					appAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * The page index is never changed from 1, so a "next page" request asks again for page 1 with
	 * a larger pageSize.
	 */
	protected int pageIndex = 1;
	/**
	 * Starts at 100000 and is reset to that by pull-to-refresh; the footer scroll raises it to
	 * 200000 before it reloads. messageHandler compares the list size with it to pick the footer
	 * state.
	 */
	protected int pageSize = 100000; 
	/**
	 * Completes every load on the UI thread: what 0 is a failure toast, what 1 builds a new
	 * adapter (modes 0 and 3), and what 2 refreshes the existing one (any other mode). arg1
	 * carries the load mode.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				UIHelper.showToast(EnterpriseAppActivity.this,
						"连接异常,请检查网络");
				break;
			case 1:
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
			
				appAdapter = new EnterpriseAppAdapter(EnterpriseAppActivity.this, appList); 
				listView.setAdapter(appAdapter);
				
				break;
			case 2:
			
				appAdapter.setApps(appList);
				appAdapter.notifyDataSetChanged();

				break;
			}
			// 底部loading完全显示，下一个loading滚动事件可生效
			if (appList.size() == 0) {
				footerState = 4;
				footerText.setText(R.string.load_empty);
			} else if (appList.size() < pageSize) {
				footerState = 3;
				appAdapter.notifyDataSetChanged();
				footerText.setText(R.string.load_full);
			} else if (appList.size() == pageSize) {
				footerState = 1;
				appAdapter.notifyDataSetChanged();
				footerText.setText(R.string.load_more);
			}
			footerProgress.setVisibility(View.GONE);
			// 更新最近时间
			if (msg.arg1 == 3) {
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
				listView.setSelection(0);
			}
		}
	};  
	/**
	 * 初始化窗口
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// cache and telNum must be set before the first loadAppList, because buildAppListUrl reads
		// both on the background thread; sizeFormat is set before any download can run.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enterprise_app_list);
		cache = ACache.get(EnterpriseAppActivity.this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		telNum = getCurrentUser(telNum);
		userId = LoginUtil.getAppId(EnterpriseAppActivity.this);
		// A null app id becomes empty so that the userId.equals check in parseAppList cannot
		// throw.
		userId = userId == null ? "" : userId;
		initViews();
		setListeners();  
		sizeFormat = new DecimalFormat("###.##");
		loadAppList(0,"");
	}

	public void initViews() { 
		TextView titleTV = (TextView) findViewById(R.id.a_topbar_title_text);
		// A corpId extra of "-1" selects the subscription-search title; a missing extra counts as
		// empty and gets the other title.
		String corpIds = getIntent().getStringExtra("corpId");
		corpIds = StringUtils.isEmpty(corpIds) ? "" : corpIds;
		if("-1".equals(corpIds))
		{
			titleTV.setText("查找订阅号");
		}else{
			titleTV.setText("工作中心");
		}
		searchEdit = (EditText) findViewById(R.id.search_texts);
		retryButton = (Button) findViewById(R.id.retry_btn);
		packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		packageFilter.addDataScheme("package");
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		this.registerReceiver(packageReceiver,packageFilter);
		
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// The footer doubles as the load-more indicator; its position decides in the scroll
		// listener whether the list reached its end.
		listView.addFooterView(footerView);
	}
 
	private void setListeners() {
		// 底部栏点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is ignored; other rows, the footer included, have no click action
				// here.
				if (position == 0) {
					return;
				}
				// 如果foot点击无效
				if (view == footerView) { 
					
				}  
			}  
		});
		// 注册底部栏滚动事件
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll events are passed on to the PullToRefreshListView first, so its
				// pull-to-refresh handling still sees them even though this listener replaces the
				// default one.
				listView.onScrollStateChanged(view, scrollState);
				if (appList.size() == 0)
					return;
				boolean scrollEnd = false;
				try {
					// listView的footerView显示时触发加载下页数据，有可能是用户触屏滚动或翻页，但一定是向下加载,不排除会暂停在某个位置
					// 如果当前底部loading不可见，scrollEnd值会报异常，因为listView.getPositionForView(footerView)==null
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scrollEnd = true; // 最后显示位置
				} catch (Exception e) {
					scrollEnd = false;
				}
				// A visible footer spinner means a load is still running, so this check keeps a
				// second next-page request from starting until messageHandler hides it.
				if (footerProgress.getVisibility() == View.GONE && scrollEnd) {
					if (footerState == 1) { // 下一页
						footerText.setText(R.string.load_ing);
						footerProgress.setVisibility(View.VISIBLE);
						pageSize = 200000;
						// Mode 10 only selects the what 2 branch in parseAppList; no loading
						// dialog is shown for it.
						loadAppList(10,"");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		
		// 注册下拉刷新监听
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {	// 下拉監聽
					@Override
					public void onRefresh() {
						// Restores the first-page size before the refresh, so the footer state is
						// worked out against 100000 again.
						pageSize = 100000;
						loadAppList(3,"");
					}
				});
		// 返回按钮
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { 
						inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(),0);
						finish();
					}
				});

		// 点击键盘搜索按钮
		searchEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean dismissKeyboard = false;
						// Only the search key runs a query; the typed text goes in as the appName
						// filter, and returning true marks the action as handled.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							inputManager.hideSoftInputFromWindow(
									searchEdit.getWindowToken(), 0);
							String value = searchEdit.getText() + "";
							loadAppList(0, value);
							dismissKeyboard = true;
						}
						return dismissKeyboard;
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initViews; skipping it would leak the receiver
		// after the activity is gone.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Chooses an action by comparing the entry's button label with the download, watch and install
	 * string resources; a label matching none of them does nothing. selectedPosition is stored
	 * before the bounds check so that later callbacks use it.
	 */
	public void handleItemAction(int position,String type)
	{
		this.selectedPosition = position;
		if (appList != null && position < appList.size()) {
			EnterpriseApp enterpriseApp = appList.get(position);
			if (enterpriseApp != null) {
				String downorwatch = enterpriseApp.getDownOrWatch();
				if (downorwatch.equals(getResources().getString(R.string.downLoad1)))
				{
					onDownloadRequested(position);
				}
				else if (downorwatch.equals(getResources().getString(R.string.watch)))
				{
					openApp(enterpriseApp);
				}
				else if (downorwatch.equals(getResources().getString(R.string.install)))
				{
					openDownloadedApk();
				}
			}
		}
	}
	
	
	private void openApp(EnterpriseApp enterpriseApp) {
		
		if (EyouthTools.getInstance().getSdCardPath() == null)
		{
			UIHelper.showToast(EnterpriseAppActivity.this, R.string.sd_null);
		}
		else
		{
			
			String pkgName = enterpriseApp.getPackageName();
			// versionCode must parse as an int, otherwise this throws NumberFormatException.
			int app_version = Integer.parseInt(enterpriseApp.getVersionCode());
			int x = ApkUtils.getInstance(this).compareInstalledVersion(getPackageManager(), pkgName, app_version);
			// A result of 1 from compareInstalledVersion is handled as "not installed", so a toast
			// is shown and nothing is launched.
			if (1 == x) {
				UIHelper.showToast(this, "此软件还未安装或者已经卸载掉");
				return;
			}
			// isFreeLogin decides the launch path: empty or "0" launches the package as it is, "1"
			// first fetches a fresh token from the SSO server, and any other value launches with
			// the token already stored on the entry.
			if (!StringUtils.isEmpty(enterpriseApp.getIsFreeLogin()) && !"0".equals(enterpriseApp.getIsFreeLogin())) {
				if ("1".equals(enterpriseApp.getIsFreeLogin())) {
					final String pkgNameT = pkgName;
					final String id = enterpriseApp.getId();
					launchWithToken(pkgNameT, id);
					return;
				}
				
				Intent intent = AppUtils.getLaunchIntentForPackage(this, pkgName);
				intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
				intent.putExtra("FromUserId", LoginUtil.getMemberId(this));
				intent.putExtra("token", enterpriseApp.getToken());
				intent.putExtra("src", "v");
				
				checkUpAddressUtil.startAppOrDetail(this, intent, "corp", enterpriseApp.getId());
			} else {
				checkUpAddressUtil.startAppOrDetail(this, AppUtils.getLaunchIntentForPackage(this, pkgName), "corp", enterpriseApp.getId());
			}
		}
	}
	/**
	 * Posts squareId and the member id to the SSOURL value from the cache plus "/SSO/SSO/getToken"
	 * on a background thread; when the reply has result "200", it launches the package with the
	 * returned token and the user's ids as extras.
	 */
	public void launchWithToken(final String pkgName,final String appId)
	{
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				HashMap<String, String> map = new HashMap<String, String>();
				final ACache cache = ACache.get(EnterpriseAppActivity.this);
				String SSOUrl = cache.getAsString("SSOURL");
				final String id = appId;
				map.put("squareId", id);
				map.put("telNum", LoginUtil.getCurrentMemberId());
				result = URLClientUtil.postForm(map, (SSOUrl == null ? ""
						: SSOUrl + "/SSO/SSO/getToken"));
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				loadingDialog.dismiss();
				try {
					// An empty reply is taken as a network failure; a reply whose result is not
					// "200" is taken as bad data, and a parse error gets its own retry toast.
					if (!"".equals(result) && result != null) {
						JSONObject json = new JSONObject(result);
						if (json.getString("result").equals("200")) {
							Intent intent = AppUtils.getLaunchIntentForPackage(ctx, pkgName);
							intent.putExtra("FromUserTelNum", LoginUtil.getCurrentUserName());
							intent.putExtra("FromUserId", LoginUtil.getMemberId(EnterpriseAppActivity.this));
							intent.putExtra("token", json.getString("token"));
							intent.putExtra("src", "v");
							checkUpAddressUtil.startAppOrDetail(EnterpriseAppActivity.this, intent, "corp", appId);
						} else {
							UIHelper.showToast(EnterpriseAppActivity.this,
									"数据异常，请重试！");
						}
					} else { 
						UIHelper.showToast(EnterpriseAppActivity.this,
								"连接异常，请检查网络！");
					}
				} catch (Exception e) {
					UIHelper.showToast(EnterpriseAppActivity.this,
							"连接异常，请重试！");
				}
			}
		}.execute();
	}
	
	private void openDownloadedApk() {
		if (EyouthTools.getInstance().getSdCardPath() == null) 
		{
			UIHelper.showToast(EnterpriseAppActivity.this, R.string.sd_null);
		}
		else
		{
			String filePath = Constant.appFilePath + "/CorpApp";
			File file = new File(filePath);
			// Creates the directory when it is missing; only when it is missing and cannot be
			// created is the toast shown instead.
			if (!file.exists() && !file.mkdirs()) 
			{
				UIHelper.showToast(EnterpriseAppActivity.this, "文件不存在");
			}
			else
			{
				if (appList != null && selectedPosition < appList.size()) 
				{
					String apkName = "";
					EnterpriseApp enterpriseApp = appList.get(selectedPosition);
					if (enterpriseApp != null) {
						String ftpUrl = enterpriseApp.getFtpUrl();
						if (ftpUrl != null && ftpUrl.contains("/")) {
							ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
						}
						apkName = ftpUrl;
					}
					File apkfile = new File(file.getAbsolutePath() + "/" + apkName);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					try {
						// A failure to start the installer is only printed; the user sees no
						// message.
						intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Network type 1 starts the download at once; types 2 and 3 ask for confirmation first and
	 * show the mobile network name. Any other type, or no available active network, does nothing.
	 */
	public void onDownloadRequested(int position) {
		VWeChatApplication application = VWeChatApplication.getInstance();
		int networkType = application.getNetworkType();
		if(networkType == 1) {
			startDownload();
		} else if((networkType == 2) || (networkType == 3)) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(EnterpriseAppActivity.this);
			builder.setTitle("温馨提示");
			ConnectivityManager connectivityManager = (ConnectivityManager) EnterpriseAppActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if((activeNetInfo != null) && (activeNetInfo.isAvailable())) {
				builder.setMessage("您当前网络为" 
						+ NetworkUtils.getMobileNetworkName(EnterpriseAppActivity.this) + "，您确定要下载吗?")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							startDownload();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
						}
					}).show();
			}
		}
	}

	/**
	 * Without an SD card path neither the dialog nor the task is created; otherwise the dialog
	 * must exist before the task starts, because progressHandler writes to its views.
	 */
	private void startDownload() {
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(EnterpriseAppActivity.this, R.string.sd_null);
		} else {
			showDownloadDialog();
			downloadTask = new DownLoadAsync();
			downloadTask.execute();
		}
	}
	
	private void showDownloadDialog(){
		// The views are looked up in the decor view only after show(), once the dialog's layout is
		// in place.
		downloadDialog = new DownLoadCustomDialog(this, R.style.dialogNeed);
		downloadDialog.show();
		Window window = downloadDialog.getWindow();
		View v = window.getDecorView();
		downloadProgress = (ProgressBar) v.findViewById(R.id.progresssBar_id);
		downloadPercent = (TextView) v.findViewById(R.id.down_percent_value);
		downloadSize = (TextView) v.findViewById(R.id.down_remote_value);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog sets the application's enabledFlag and calls the task's
				// own onCancelled, which cancels the AsyncTask.
				if(downloadTask!=null){
					VWeChatApplication.getInstance().enabledFlag=true;
					downloadTask.onCancelled();
				}
			}
			
		});
	}
	
	/**
	 * Despite its name this performs the request and returns what postForm gives back, which
	 * parseAppList treats as the JSON reply; it runs inside doInBackground and must stay off the
	 * UI thread. corpId falls back to the cached ENTERPRISE_INFO value, and appName is sent only
	 * for a non-empty keyword.
	 */
	protected String buildAppListUrl(String keyword) {
		String url = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("telNum", telNum);
		String corpId = getIntent().getStringExtra("corpId");
		corpId = StringUtils.isEmpty(corpId) ? "" : corpId;
		if (corpId.equals("")) {
			corpId = cache.getAsString("ENTERPRISE_INFO");
		}
		params.put("corpId", corpId);
		params.put("pageIndex", String.valueOf(pageIndex));
		if (!StringUtils.isEmpty(keyword)) {
			params.put("appName", keyword);
		}
		params.put("pageSize", String.valueOf(pageSize));
		String sysUrl = URLConnect.getSysUrl(getApplicationContext());
		url = URLClientUtil.postForm(params, sysUrl
				+ "biSquare.do?act=getBiSquareList");
		return url;
	};

	/**
	 * tipsIndex is the load mode: 0 for the first load, reloads and searches (the only mode that
	 * shows a loading dialog), 3 for pull-to-refresh and 10 for the next page. It travels through
	 * to messageHandler as msg.arg1.
	 */
	private void loadAppList(final int tipsIndex, final String keyword) {
		if (tipsIndex == 0) { 
			loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			loadingDialog.show();
		} 
		final int mode = tipsIndex;
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildAppListUrl(keyword);
			}

			@Override
			protected void onPostExecute(String result) {
				parseAppList(result, mode);
			}
		}.execute();
	}
	/**
	 * Filled by parseAppList from a result-200 reply, the user name and password decoded from
	 * Base64, and read by DownLoadAsync to log in to the FTP server.
	 */
	public String ftpIp = "";
	public String ftpPort = "";
	public String ftpUsername = "";
	public String ftpPassword = "";
	/**
	 * Turns the reply into EnterpriseApp entries and always ends by sending exactly one message to
	 * messageHandler on the normal path; an empty reply or any exception sends what 0 instead.
	 */
	private void parseAppList(String result, int mode) {
		if (StringUtils.isEmpty(result)) {
			Message msg = new Message(); 
			msg.arg1 = mode;
			msg.what = 0; 
			messageHandler.sendMessage(msg); 
			return;
		}
		try { 
			// Clearing happens before the parse, so a reply that fails part-way leaves appList
			// holding only the entries parsed so far.
			appList.clear();
			if (result != null) {
				JSONObject data = new JSONObject(result);
				int state = data.getInt("result");
				switch (state) {
				case 200:
					ftpIp = data.getString("ip");
					ftpPort = data.getString("port");
					ftpUsername = new String(Base64.decode(data.getString("username")));
					ftpPassword = new String(Base64.decode(data.getString("password")));
					JSONArray jsonArray = data.getJSONArray("biSquareList");
					if (jsonArray != null && jsonArray.length() > 0) {
						APKSharedUtil sharedUtil = new APKSharedUtil(this); 
						int len = jsonArray.length();
						for (int i = 0; i < len; i++) {
							JSONObject bjson = jsonArray.optJSONObject(i);
							EnterpriseApp enterpriseApp =  new EnterpriseApp();
							if (bjson != null) {
								enterpriseApp = (EnterpriseApp) ParseJSONTools
										.getInstance().parseObject(bjson, enterpriseApp.getClass());
								enterpriseApp = normalizePreset(enterpriseApp);
								if (enterpriseApp != null) {
									// Only type "1" entries get their sort value saved by package
									// name and their download button state resolved against the
									// installed packages.
									if ("1".equals(enterpriseApp.getType())) {
										sharedUtil.saveSort(
												enterpriseApp
														.getPackageName(),
												enterpriseApp.getSort());
										AppDownButtonUtils tool = new AppDownButtonUtils(
												this);
										enterpriseApp = tool.resolveDownButtonState(enterpriseApp);
									}
									
									// An entry whose id equals the current app id is left out of
									// the list.
									if(userId.equals(enterpriseApp.getId())){
									}else{
										appList.add(enterpriseApp);
									
									}
								
								}
							}
						}
					}
					break;
				default:
					Message msg = new Message();
					msg.arg1 = mode;
					msg.what = 0; // 请求错误
					messageHandler.sendMessage(msg);
					break;
				}
			}
			Message msg = new Message();
			msg.arg1 = mode;
			// Modes 0 and 3 need a fresh adapter; any other mode updates the adapter that already
			// exists, which assumes an earlier mode 0 or 3 load has created it.
			if (mode == 0 || mode == 3) {
				msg.what = 1; 
			} else {
				msg.what = 2;
			} 
			messageHandler.sendMessage(msg); 
		} catch (Exception e) {
			Message msg = new Message();
			msg.arg1 = mode;
			msg.what = 0;
			messageHandler.sendMessage(msg);
		} 
	}
	/**
	 * Only types "2" and "3" are changed; truePreset keeps the server's preset flag while preset
	 * may be cleared. Example: preset "1", isCancelAttention "1" and an empty cancelAttention give
	 * truePreset "1", preset "0" and isAttention "1".
	 */
	EnterpriseApp normalizePreset(EnterpriseApp enterpriseApp){
		if (("3".equals(enterpriseApp.getType()) ||
			"2".equals(enterpriseApp.getType()))
			){
			if( "1".equals(enterpriseApp.getPreset()) && 
				(
					"1".equals(enterpriseApp.getIsCancelAttention())
				))
			{
				// 预置但可取消订阅的服务号，按普通服务号处理，订阅状态取自取消订阅字段
				enterpriseApp.setTruePreset("1");
				enterpriseApp.setPreset("0");
				if(StringUtils.isEmpty(enterpriseApp.getCancelAttention())){
					enterpriseApp.setIsAttention("1");
				}else{
					enterpriseApp.setIsAttention(enterpriseApp.getCancelAttention());
				}						
			}else if("1".equals(enterpriseApp.getPreset()) &&
					 "0".equals(enterpriseApp.getIsCancelAttention())){
				enterpriseApp.setTruePreset("1");
				enterpriseApp.setPreset("1");
				}else{
				enterpriseApp.setTruePreset(enterpriseApp.getPreset());
				enterpriseApp.setPreset(enterpriseApp.getPreset());
			}
		}
		return enterpriseApp;
	}
	/**
	 * Posts the subscribe request and returns postForm's reply; an entry whose truePreset is "1"
	 * goes to doCancelAttention, and any other goes to doAttention. corpId always comes from the
	 * cached ENTERPRISE_INFO.
	 */
	protected String buildAttentionUrl(String appId,String operation,String appType,String isDefaultIsCancelAttention) {
		String url = "";
		HashMap<String, String> params = new HashMap<String, String>();
		String sysUrl = URLConnect.getSysUrl(getApplicationContext());
		params.put("appId", appId);
		params.put("telNum", telNum);
		params.put("operation", operation);
		params.put("type", appType);
		params.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
		if("1".equals(isDefaultIsCancelAttention)){
			url = URLClientUtil.postForm(params, sysUrl
					+ "biSquare.do?act=doCancelAttention");
		}else{
			url = URLClientUtil.postForm(params, sysUrl
					+ "biSquare.do?act=doAttention");
		}
		return url;
	};

	/**
	 * On result "200" it flips the entry's local isAttention flag and then adds or removes it in
	 * the local stores according to attentionStatus. A corpId of "-1" selects SubscribeUtil, and
	 * any other value selects ServiceNoUtil. The finally block always shows the message and
	 * reloads the list with a loading dialog.
	 */
	public void toggleAttention(final String appId,final String operation, final String appType,
			final EnterpriseApp enterpriseApp) {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return buildAttentionUrl(appId, operation,appType,enterpriseApp.getTruePreset());
			}

			@Override
			protected void onPostExecute(String result) {
				String str="";
				try {
					loadingDialog.dismiss();
					if (detect(EnterpriseAppActivity.this)) {
						if (!StringUtils.isEmpty(result)) { 
							JSONObject json = new JSONObject(result);
							str=json.getString("resultMsg");
							if (json.getString("result").equals("200")) {
								String attentionStatus = json.getString("attentionStatus");
								enterpriseApp.setIsAttention(!"1".equals(enterpriseApp.getIsAttention()) ? "1" : "0");
								String corpId="0";
								try
								{
									// A reply without corpId keeps "0", which routes the entry to
									// ServiceNoUtil.
									corpId=json.getString("corpId");
								}catch (Exception e) {
									
								}
								
								//订阅
								if("1".equals(attentionStatus))
								{
									//保存到数据库
									if("-1".equals(corpId)){
										SubscribeUtil.addEnterpriseApp(enterpriseApp);
									}else{
										ServiceNoUtil.addEnterpriseApp(enterpriseApp);
									}
									//服务号、公众号发消息
									if("3".equals(enterpriseApp.getType())){
										ServiceNoUtil.undeleteServiceNo(appId, EnterpriseAppActivity.this);
										// Type "3" entries keep their menu list both in the cache
										// under appId plus "_SN" and in the saved chat; type "2"
										// entries store their type where the menu would go.
										JSONArray jsonarray = json.getJSONArray("menuInfoList");
										String menuList = jsonarray.toString();
										cache.put(appId + "_SN", menuList);
										ServiceNoUtil.saveServiceNoChat(appId, enterpriseApp.getName(), menuList, enterpriseApp.getLogo(), "-1".equals(corpId) ? "system" : "corp",enterpriseApp.getParamFlag(),enterpriseApp.getParamList()); 
									}else if("2".equals(enterpriseApp.getType())){
										ServiceNoUtil.undeleteServiceNo(appId, EnterpriseAppActivity.this);
										ServiceNoUtil.saveServiceNoChat(appId, enterpriseApp.getName(), enterpriseApp.getType(), enterpriseApp.getLogo(), "-1".equals(corpId) ? "system" : "corp",enterpriseApp.getParamFlag(),enterpriseApp.getParamList()); 
									}
								}
								//取消订阅
								else if("0".equals(attentionStatus))
								{
									//删除数据库
									if("-1".equals(corpId)){
										SubscribeUtil.removeSubscribe(enterpriseApp.getId());
									}else{										
										ServiceNoUtil.removeWorkModel(enterpriseApp.getId());
									}
									//服务号、公众号发消息
									if("3".equals(enterpriseApp.getType())){
										// Only type "3" entries also have their service-number
										// chat deleted on unsubscribe.
										ServiceNoUtil.deleteServiceNo(appId, EnterpriseAppActivity.this);
									}
								}
								
							} else if (json.getString("result").equals("201")) {
								
							} else if (json.getString("result").equals("202")) {
								
							} else {
								str="提交失败";
							}
						} else {
							str="连接异常，请检查网络！";
							UIHelper.showToast(EnterpriseAppActivity.this, "连接异常，请检查网络！");
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					str="提交失败";
				}finally {
					showToast(str);
					loadAppList(0, "");
				}
			}
		}.execute();
	}

	@Override
	protected void onRestart() { 
		// Each return to the activity reloads the list with a loading dialog, so install or
		// subscription changes made elsewhere show up.
		loadAppList(0, "");
		super.onRestart();
	}
	@Override
	protected void onResume() { 
		telNum = getCurrentUser(telNum);
		super.onResume();
	}
	
	/**
	 * Logs in to the FTP server with the credentials from the last list load and downloads the
	 * selected entry's ftpUrl into the CorpApp folder, resuming a partial file where ContinueFTP
	 * supports it. Progress goes to progressHandler; any exception yields a null status, which
	 * onPostExecute ignores without a toast.
	 */
	private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus>{

		@Override
		protected DownloadStatus doInBackground(Object... params) {

			DownloadStatus downloadStatus = null;
			try {
				Integer port = Integer.parseInt(ftpPort);
				
				ContinueFTP myFtp = new ContinueFTP(progressHandler); 
				myFtp.connectAndLogin(ftpIp, port, ftpUsername, ftpPassword);
				
				String absolutePath="";
				String apkName="";
				
				String filePath = Constant.appFilePath + "CorpApp";
				File file = new File(filePath);
				if (!file.exists() && !file.mkdirs()) {
					downloadStatus = null;
				}  
				else
				{
					// When no entry can be selected, apkName and absolutePath stay empty and the
					// download is still attempted with them.
					if (appList != null && appList.size() > 0 && selectedPosition < appList.size()) {
						EnterpriseApp enterpriseApp = appList.get(selectedPosition); 
						if (enterpriseApp != null) {
							String ftpUrl = enterpriseApp.getFtpUrl();
							if (ftpUrl != null && ftpUrl.contains("/")) {
								ftpUrl = ftpUrl.substring(ftpUrl.lastIndexOf("/") + 1);
							}
							apkName = ftpUrl;
							absolutePath = enterpriseApp.getFtpUrl(); 
						}
					} 
					File targetFile = new File(file.getAbsolutePath() + "/" + apkName);
					downloadStatus = myFtp.downloadFile(absolutePath,targetFile.getAbsolutePath());
					myFtp.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downloadStatus;
		}

		@Override
		protected void onPostExecute(DownloadStatus status) {
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
			if (status != null) {
				if (status == DownloadStatus.Remote_File_Noexist) {
					UIHelper.showToast(EnterpriseAppActivity.this, "远程文件不存在");
				} else if (status == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.showToast(EnterpriseAppActivity.this, "本地已经存在此文件");
					openDownloadedApk();
				} else if (status == DownloadStatus.Download_From_Break_Success) {
					UIHelper.showToast(EnterpriseAppActivity.this, "断点续传下载成功");
					// After a resumed or fresh success the entry's button state is re-resolved and
					// the list redrawn before the installer opens.
					if(appList != null && selectedPosition < appList.size()) {
						EnterpriseApp enterpriseApp = appList.get(selectedPosition);
						AppDownButtonUtils tool = new AppDownButtonUtils(EnterpriseAppActivity.this);
						enterpriseApp = tool.resolveDownButtonState(enterpriseApp);
						appAdapter.setApps(appList);
						appAdapter.notifyDataSetChanged();
					} 
					openDownloadedApk();
				} else if (status == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.showToast(EnterpriseAppActivity.this, "断点续传下载失败");
				} else if (status == DownloadStatus.Download_New_Success) {
					UIHelper.showToast(EnterpriseAppActivity.this, "下载成功");
					if(appList != null && selectedPosition < appList.size()) {
						EnterpriseApp enterpriseApp = appList.get(selectedPosition);
						AppDownButtonUtils tool = new AppDownButtonUtils(EnterpriseAppActivity.this);
						enterpriseApp = tool.resolveDownButtonState(enterpriseApp);
						appAdapter.setApps(appList);
						appAdapter.notifyDataSetChanged();
					} 
					openDownloadedApk();
				} else if (status == DownloadStatus.Download_New_Failed) {
					UIHelper.showToast(EnterpriseAppActivity.this, "下载失败");
				}
			}
			super.onPostExecute(status);
		} 
		@Override   
		protected void onCancelled(){
			this.cancel(true);
		}
	}

	/**
	 * Deletes CorpApp/<apkName>.apk under Constant.appFilePath when a dialog button is pressed;
	 * the success toast is shown whether or not the file existed.
	 */
	static class DeleteApkListener implements DialogInterface.OnClickListener {
		String apkName;
		EnterpriseAppActivity activity;

		DeleteApkListener(String apkName, EnterpriseAppActivity activity) {
			this.apkName = apkName;
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			File apkFile = new File(Constant.appFilePath + "CorpApp" + File.separator + this.apkName + ".apk");
			if (apkFile.exists())
				apkFile.delete();
			Toast.makeText(this.activity, "删除成功", Toast.LENGTH_SHORT).show();
		}
	}
}
