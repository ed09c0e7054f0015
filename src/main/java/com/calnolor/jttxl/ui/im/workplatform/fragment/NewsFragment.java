/*
 * Shows one label's apps as a paged, pull-to-refresh list, and lets the user open an app's
 * details, follow or unfollow it, or open, install or download a local app. onActivityCreated runs
 * initViews, which calls onRefresh; GetAppListTask then fetches and decrypts a page on a worker
 * thread, merges it into appList, posts to listHandler and hands off to finishLoadingOnUiThread,
 * which pushes appList into the adapter. Scrolling to the bottom while idle requests the next
 * page. The tasks and handlers share pageIndex, noMoreData, isLoading, the FTP credentials from
 * the last response, and pendingApp, which must be set before any download or install step reads
 * it.
 */
package com.calnolor.jttxl.ui.im.workplatform.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.network.task.AppManageReceive;
import com.calnolor.jttxl.network.task.IDataChanged;
import com.calnolor.jttxl.ui.applicationSequare.ContinueFTP;
import com.calnolor.jttxl.ui.applicationSequare.DownloadStatus;
import com.calnolor.jttxl.ui.applicationSequare.EyouthTools;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.AppDetailActivity;
import com.calnolor.jttxl.ui.im.workplatform.WorksMainActivity;
import com.calnolor.jttxl.ui.im.workplatform.adapter.ChannelsAdapter;
import com.calnolor.jttxl.ui.im.workplatform.adapter.ChannelsAdapter.OnBtnClick;
import com.calnolor.jttxl.ui.im.workplatform.adapter.ChannelsAdapter.OnItemClick;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.WorksEventBus;
import com.calnolor.jttxl.ui.im.workplatform.util.ApkUtil;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.UIHelper;
import com.calnolor.jttxl.util.URLConnect;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class NewsFragment extends Fragment implements OnRefreshListener {
	private View rootView;
	private LoadingDialog loadingDialog;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private DecimalFormat decimalFormat;
	TextView emptyView;
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	private ChannelsAdapter adapter;
	/**
	 * One-based page number: onRefresh resets it to 1 and the scroll handler increments it before
	 * starting a task.
	 */
	private int pageIndex = 1;
	/**
	 * A page whose size differs from this value marks the end of the list.
	 */
	private int pageSize = 6;
	/**
	 * Set when a page comes back short or the load fails; cleared only when a page-1 task is
	 * constructed.
	 */
	protected boolean noMoreData = false;
	/**
	 * Keeps server order and drops entries that SquareInfoDTO equality treats as duplicates; the
	 * adapter receives this same set in finishLoading.
	 */
	private Set<SquareInfoDTO> appList = new LinkedHashSet<SquareInfoDTO>();
	/**
	 * The app whose download was last requested; enqueueDownload, installApk and DownLoadAsync all
	 * derive file names from its FtpUrl.
	 */
	private SquareInfoDTO pendingApp = new SquareInfoDTO();
	/**
	 * The four FTP fields are overwritten by each list response; they go to AppDetailActivity for
	 * type 1 apps and are read by DownLoadAsync.
	 */
	String ftpIp = "";
	String ftpPort = "";
	String ftpUsername = "";
	String ftpPassword = "";
	/**
	 * Guards against overlapping list requests; checked by onRefresh, the scroll handler and again
	 * inside the task's run.
	 */
	private boolean isLoading = false;
	private AppManageReceive appManageReceiver;
	BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// -1 is the default when the broadcast carries no download id, and then nothing is
			// refreshed.
			long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (-1 != downId && null != adapter) {
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Watches the public Download directory so the list can relabel buttons when package files
	 * appear or disappear.
	 */
	FileObserver fileObserver;
	/**
	 * The dialog and the three views below are updated by progressHandler and dismissed when a
	 * download ends.
	 */
	private Dialog progressDialog;
	private ProgressBar progressBar;
	private TextView downloadedText;
	private TextView totalSizeText;
	/**
	 * Read by NewsFragmentCancelListener to abort an FTP download.
	 */
	DownLoadAsync downLoadTask;
	protected ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new, container, false);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The receiver registered here is unregistered in onDetach; the two calls must stay
		// paired, because unregistering a receiver that is not registered throws.
		IntentFilter downIntent = new IntentFilter();
		downIntent.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downIntent.addAction(Intent.ACTION_PACKAGE_ADDED);
		downIntent.addAction(Intent.ACTION_PACKAGE_REMOVED);

		getContext().registerReceiver(downloadReceiver, downIntent);
		// 监听下载目录（列表按 /Download/ 下是否已有安装包显示“安装”）
		fileObserver = new FileObserver(Environment.getExternalStorageDirectory() + "/Download/") {
			@Override
			public void onEvent(int i, String s) {
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		};
		// Any event in the directory refreshes the list; adapter stays null until initViews has
		// run.
		fileObserver.startWatching();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		getContext().unregisterReceiver(downloadReceiver);
		fileObserver.stopWatching();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on return so installs or removals made in other screens show at once.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews needs getView(), which only returns the layout after onCreateView.
		initViews();
		// Prints megabytes with at most two decimals, e.g. 3.5 becomes "3.5" and 10.0 becomes
		// "10".
		decimalFormat = new DecimalFormat("###.##");
		cache = ACache.get(getActivity());
	}

	/**
	 * Without a receiver set here, pending downloads are not registered with addPendingApp.
	 */
	public void setAppManageReceive(AppManageReceive receive) {
		appManageReceiver = receive;
	}

	private void initViews() {
		// Shown only for follow requests; finishLoading or a failed follow dismisses it.
		loadingDialog = new LoadingDialog(getActivity(), R.style.dialogNeed, "正在努力加载.....", "", true);

		rootView = getView();
		// 设置下拉刷新
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
		swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.status_bar));
		// The refresh spinner's end offset is 24dp converted to pixels.
		swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		swipeRefreshLayout.setOnRefreshListener(this);
		// Starts the first page load; its results reach the views later through
		// finishLoadingOnUiThread.
		onRefresh();
		// 设置ListView
		listView = (ListView) rootView.findViewById(R.id.lv_head_news);
		// 底部加载更多
		footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		// Added before setAdapter, which older ListView versions require for footers.
		listView.addFooterView(footerView);
		emptyView = (TextView) rootView.findViewById(R.id.empty);
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Load-more is checked only once scrolling has stopped.
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (scrollToLoadMore(listView, view)) {
						if (!isLoading) {
							footerMoreText.setText(R.string.load_ing);
							footerProgress.setVisibility(View.VISIBLE);
							footerView.setVisibility(View.VISIBLE);
							// Pre-increment requests the next page, e.g. after page 1 has loaded
							// this asks for page 2.
							new GetAppListTask(++pageIndex).start();
						}
					}
					break;
				default:
					break;
				}
			}

		});

		adapter = new ChannelsAdapter(getActivity());
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		adapter.setOnItemClickListener(new OnItemClick() {

			@Override
			public void onItemClick(int position) {
				// Ignores positions past the adapter's items.
				if (adapter.getCount() > position) {
					VWeChatApplication.getInstance().finishAllActivities();
					SquareInfoDTO dto = adapter.getAppItem(position);
					Intent intent = new Intent(getActivity(), AppDetailActivity.class);
					intent.putExtra("appId", dto.getId());
					intent.putExtra("app_name", dto.getName());
					// Only type 1 apps need the FTP details and package name on the detail screen.
					if (dto.getType() == 1) {
						intent.putExtra("FTP_INFO_IP", ftpIp);
						intent.putExtra("FTP_INFO_PORT", ftpPort);
						intent.putExtra("FTP_INFO_USER", ftpUsername);
						intent.putExtra("FTP_INFO_PWD", ftpPassword);
						intent.putExtra("FtpUrl", dto.getFtpUrl());
						intent.putExtra("PackageName", dto.getPackageName());
					}
					// Request code 1 is what onActivityResult matches to update the follow state.
					startActivityForResult(intent, 1);
				}
			}

		});
		adapter.setOnBtnClickListener(new OnBtnClick() {

			@Override
			public void onBtnClick(int position) {
				clickedPosition = position;
				SquareInfoDTO dto = adapter.getAppItem(position);
				// Serialising and reparsing copies the fields whose names match into a
				// CollectionAppDTO.
				CollectionAppDTO app = JSON.parseObject(JSON.toJSONString(dto), CollectionAppDTO.class);
				if (dto.getType() == 1) {// 本地应用
					// 检查本地是否存在
					if (ApkUtil.isAppInstalled(getActivity(), dto.getPackageName())) {
						SNManage.getInstance().openApp(getActivity(), app);
					} else {
						// 先检查/Download/目录下是否存在
						String[] array = dto.getFtpUrl().split("/");
						File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + array[array.length - 1]);
						if (file.exists()) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							startActivity(intent);
						} else {
							// Must be set before confirmDownload, because enqueueDownload reads
							// the URL from pendingApp.
							pendingApp = dto;// 暂存这个信息
							if (appManageReceiver != null) {
								appManageReceiver.addPendingApp(pendingApp, new IDataChanged() {
									@Override public void onDataChanged() {
										adapter.notifyDataSetChanged();
									}
								});
							}
							confirmDownload();
						}
					}
				} else {
					// For other types the button toggles follow; the dialog stays up until the
					// task's result is handled.
					loadingDialog.show();
					GetAppAttendTask task = new GetAppAttendTask(app);
					// Runs on the host tab activity's shared thread pool.
					task.executeOnExecutor(HomeTabHostAcitivity.threadPool);
				}
			}
		});
		listView.setAdapter(adapter);
		// The footer stays hidden until a load-more starts; scrollToLoadMore uses that visibility
		// as a busy flag.
		footerProgress.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// AppDetailActivity returns the app id and follow state; a missing state reads as
				// -1 and is ignored by updateAttendState.
				String appId = data.getStringExtra("appId");
				int isAttend = data.getIntExtra("isAttend", -1);
				updateAttendState(appId, isAttend);
			}
		}
	}

	/**
	 * Updates the first entry in appList whose id matches, then calls finishLoading in every case,
	 * which also dismisses the loading dialog and re-sends the list to the adapter.
	 */
	private void updateAttendState(String appId, int isAttend) {
		if (StringUtils.isNotEmpty(appId) && isAttend != -1) {
			for (SquareInfoDTO item : appList) {
				if (appId.equals(item.getId())) {
					item.setIsAttend(isAttend);
					break;
				}
			}
		}
		finishLoading();
	}

	// 停止下拉刷新
	private void finishLoading() {
		loadingDialog.dismiss();
		swipeRefreshLayout.setRefreshing(false);
		footerView.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		adapter.setItems(appList);
	}

	/**
	 * 判断是否需要加载更多
	 */
	private boolean scrollToLoadMore(ListView listview, AbsListView view) {
		// Loads more only when the last row is visible, the footer is hidden and paging has not
		// ended; e.g. six apps plus the footer make a count of 7, so the last visible position
		// must be 6.
		boolean isLoadMore = false;
		if (listview == null || view == null) {
			return false;
		}
		if (listview.getLastVisiblePosition() == (listview.getCount() - 1)) {
			if (footerView.getVisibility() != View.VISIBLE && !noMoreData) {
				// Jumps to the end so the footer with its progress bar comes into view.
				listview.setSelection(view.getCount());
				isLoadMore = true;
			}
		}
		return isLoadMore;
	}

	@Override
	public void onRefresh() {
		// A refresh during a running load is ignored instead of queued.
		if (!isLoading) {
			swipeRefreshLayout.setRefreshing(true);
			pageIndex = 1;
			new GetAppListTask(pageIndex).start();
		}
	}

	/**
	 * The list task runs off the UI thread, so view updates are posted to the activity; nothing is
	 * posted once the activity is gone or finishing.
	 */
	private void finishLoadingOnUiThread() {
		Activity context = getActivity();
		if (null != context && !context.isFinishing()) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					finishLoading();
				}
			});
		}
	}

	// 根据网络类型直接下载或弹出确认下载对话框
	public void confirmDownload() {
		// Type 1 downloads at once; types 2 and 3 ask first, naming the mobile network, if a
		// network is active; any other value does nothing.
		int networkStatus = VWeChatApplication.getInstance().getNetworkType();
		if (networkStatus == 1) {
			enqueueDownload();
		} else if (networkStatus == 2 || networkStatus == 3) {
			// 提示对话框
			AlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
			builder.setTitle("温馨提示");
			ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				builder.setMessage("您当前网络为" + NetworkUtils.getMobileNetworkName(getActivity()) + "，您确定要下载吗?").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击确定下载按钮
						enqueueDownload();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 点击取消
					}
				}).show();
			}
		}
	}

	// 开始下载
	private void enqueueDownload() {
		// 下载地址
		String downloadUrl = URLConnect.getSysUrl(getActivity()) + pendingApp.getFtpUrl();
		DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(downloadUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, new File(downloadUrl).getName());
		request.setDescription("正在下载应用");// 设置下载时通知栏显示的内容
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 显示下载条
		request.setMimeType("application/vnd.android.package-archive");// 设置MimeType
		request.allowScanningByMediaScanner();// 允许扫描
		request.setVisibleInDownloadsUi(true);
		// The id returned by enqueue is kept in private preferences so the download can be found
		// later.
		long downloadId = downloadManager.enqueue(request);
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("downloadplato", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("plato", downloadId).commit();
	}

	// 获取应用列表
	class GetAppListTask extends Thread {
		int pageIndex = 0;

		GetAppListTask(int index) {
			pageIndex = index;
			// Building a page-1 task clears noMoreData before the task even runs.
			if (pageIndex == 1) {
				noMoreData = false;
			}
		}

		@Override
		public void run() {
			super.run();
			if (!isLoading) {
				isLoading = true;
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", LoginUtil.getCurrentMemberId());
				// A page index of 0 is sent as page 1.
				params.put("pageIndex", pageIndex == 0 ? "1" : "" + pageIndex);
				params.put("pageSize", "" + pageSize);
				params.put("appType", "Android");
				// The label id comes from the fragment arguments, so the fragment must be created
				// with them.
				int lable = getArguments().getInt("lableId");
				params.put("appLabelId", lable + "");
				String json = HttpUtil.getInstance().requestAes(params, "1901");
				try {
					// 解密
					org.json.JSONObject jo = new org.json.JSONObject(json);
					// The body is AES-encrypted with a key derived from the current user name.
					String decode = jo.getString("response_body");
					decode = AESUtil.decode(AESUtil.getAesKey(getActivity(), LoginUtil.getUserName(getActivity())), decode.toString());
					org.json.JSONObject je = new org.json.JSONObject(decode);
					List<SquareInfoDTO> list = JSON.parseArray(je.getString("squareInfoList"), SquareInfoDTO.class);
					// Finds the last entry with one fixed name and removes it unless the
					// application's isPackageSignAlt check passes.
					int index = -1;
					for (SquareInfoDTO info : list) {
						if (info.getName().equals("和教育")) {
							index = list.indexOf(info);
						}
					}
					if (index != -1 && !VWeChatApplication.getInstance().isPackageSignAlt(getContext())) {
						list.remove(index);
					}
					((WorksMainActivity) getActivity()).packageStates = SNManage.getInstance().getUserInstalledPackages(getActivity());
					if (list != null && !list.isEmpty()) {
						// Page 1 replaces the list, later pages append, and the set drops repeats.
						if (pageIndex == 1) {
							appList.clear();
						}
						appList.addAll(list);
					}
					// With pageSize 6, a page of 4 ends paging; a full page of 6 allows another
					// request, which may come back empty.
					if (list == null || list.size() != pageSize) {
						noMoreData = true;
					}
					ftpPassword = je.getString("ftpPassword");
					ftpUsername = je.getString("ftpUsername");
					ftpPort = je.getString("ftpPort");
					ftpIp = je.getString("ftpIp");

				} catch (Exception e) {
					// Any network, decryption or parse failure stops paging until the next
					// refresh.
					noMoreData = true;
					e.printStackTrace();
				} finally {
					// Sent from finally so the empty view is updated after both success and
					// failure.
					listHandler.sendEmptyMessage(0);
				}
				// isLoading is cleared only after the finish step has been posted.
				finishLoadingOnUiThread();
				isLoading = false;
			}

		}
	}

	// 辅助处理对列表的更新
	int clickedPosition = 0;
	/**
	 * Created on the main thread, so messages are handled on the UI thread: what 0 toggles the
	 * empty view from appList's size, and 1 and 2 refresh the adapter; others reach it through
	 * getHandler.
	 */
	private Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (appList.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				break;
			case 1:
				adapter.notifyDataSetChanged();
			case 2:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	// 更新下载进度
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
			int progress = (int) (obj.downloadedMegabytes / obj.totalMegabytes * 100.0);
			progressBar.setProgress(progress);
			downloadedText.setText(decimalFormat.format(obj.downloadedMegabytes) + "M/");
			totalSizeText.setText(decimalFormat.format(obj.totalMegabytes) + "M");
			if (100 == progress && progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * 请求后台关注，并返回是否成功
	 *
	 * @desc 如果目前应用未关注，则为关注。反之则为取消关注
	 */
	class GetAppAttendTask extends AsyncTask<String, Integer, String> {
		CollectionAppDTO app;

		public GetAppAttendTask(CollectionAppDTO app) {
			this.app = app;
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> request = new HashMap<String, String>();
			request.put("userId", LoginUtil.getCurrentMemberId());
			// Sends "0" to unfollow when the app is followed and "1" otherwise.
			String optState = app.getIsAttend() == 1 ? "0" : "1";
			request.put("optType", optState);
			request.put("appId", app.getId());
			String json;
			// Preset apps use a different request code from other apps.
			if (app.getPreset() == 1) {
				json = HttpUtil.getInstance().requestAes(request, "1903");
			} else {
				json = HttpUtil.getInstance().requestAes(request, "1902");
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject responseJson = JSON.parseObject(result);
				String code = responseJson.getString("response_code");
				// Only "0000" counts as success; any other code just closes the dialog and shows a
				// failure toast.
				if (TextUtils.equals("0000", code)) {
					Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
					// 关注状态
					if (app.getIsAttend() == 1) {
						app.setIsAttend(0);
						if (app.getType() == 3) {
							cache.remove(app.getId());
						}
						SNManage.getInstance().removeCollectionApp(app);
					} else {
						app.setIsAttend(1);
						// Type 3 apps store the decrypted menu JSON in the cache under id + "_SN"
						// and on the collection entry.
						if (app.getType() == 3) {
							JSONObject decode = AllUtil.decryptResponse(getActivity(), responseJson);
							String json = decode.getString("squareMenuInfo");

							cache.put(app.getId() + "_SN", json);
							app.setSquareMenuVos(json);
						}
						SNManage.getInstance().addCollectionApp(app);
					}
					// Copies the new state into appList; finishLoading then dismisses the dialog
					// and refreshes the list.
					updateAttendState(app.getId(), app.getIsAttend());
				} else {
					loadingDialog.dismiss();
					Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
				}
				// Posted for both success and failure codes, but not when parsing throws.
				EventBus.getDefault().post(new WorksEventBus());
			} catch (Exception e) {
				loadingDialog.dismiss();
				e.printStackTrace();
			}
		}
	}

	public Handler getHandler() {
		return listHandler;
	}

	/**
	 * Downloads pendingApp's package over FTP into the ApplicationPreset directory; ftp and
	 * fragment are never set inside this class, so the caller must assign them before execute.
	 */
	class DownLoadAsync extends AsyncTask {
		ContinueFTP ftp;
		NewsFragment fragment;

		@Override
		protected Object doInBackground(Object[] params) {
			return download(params);
		}

		@Override
		protected void onPostExecute(Object o) {
			onDownloadResult(((DownloadStatus) o));
		}

		protected DownloadStatus download(Object... params) {
			DownloadStatus status = null;
			try {
				// A port that does not parse throws into the catch, and the method returns null.
				Integer port = Integer.parseInt(fragment.ftpPort);
				ftp.connectAndLogin(fragment.ftpIp, port, fragment.ftpUsername, fragment.ftpPassword);
				// 预置文件的二级目录
				String mLevelDirectory = "ApplicationPreset";
				String session_fileName = "";
				String session_fileUrl = "";
				String mStoredPath = Constant.appFilePath + mLevelDirectory;
				File file = new File(mStoredPath);
				// 创建文件夹
				if (file.exists() || file.mkdirs()) {
					// The remote path is the full FtpUrl and the local name is its last segment.
					if (fragment.pendingApp != null) {
						// 获取fileName
						session_fileName = fragment.pendingApp.getFtpUrl();
						if (session_fileName != null && session_fileName.contains("/")) {
							session_fileName = session_fileName.substring(session_fileName.lastIndexOf("/") + 1);
						}
						// 获取fileUrl
						session_fileUrl = fragment.pendingApp.getFtpUrl();
					}
					// 组装本地完整文件名
					File localNameFile = new File(file.getAbsolutePath() + "/" + session_fileName);
					Log.d("NewsDownload", "download fileUrl = " + session_fileUrl);
					Log.d("NewsDownload", "localNameFile getAbsolutePath = " + localNameFile.getAbsolutePath());
					status = ftp.downloadFile(session_fileUrl, localNameFile.getAbsolutePath());
					// 断开连接
					ftp.disconnect();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when an exception occurs or the directory cannot be created; onDownloadResult
			// then only dismisses the dialog.
			return status;
		}

		/**
		 * Shows a toast per status; every status except a missing remote file and a failed new
		 * download goes on to installApk.
		 */
		protected void onDownloadResult(DownloadStatus status) {
			if (fragment.progressDialog != null) {
				fragment.progressDialog.dismiss();
			}

			if (status != null) {
				if (status == DownloadStatus.Remote_File_Noexist) {
					UIHelper.showToast(fragment.getActivity(), "远程文件不存在");
				} else if (status == DownloadStatus.Local_Bigger_Remote) {
					UIHelper.showToast(fragment.getActivity(), "本地已经存在此文件");
					fragment.installApk();
				} else if (status == DownloadStatus.Download_From_Break_Success) {
					UIHelper.showToast(fragment.getActivity(), "断点续传下载成功");
					fragment.installApk();
				} else if (status == DownloadStatus.Download_From_Break_Failed) {
					UIHelper.showToast(fragment.getActivity(), "断点续传下载失败");
					fragment.installApk();
				} else if (status == DownloadStatus.Download_New_Success) {
					UIHelper.showToast(fragment.getActivity(), "下载成功");
					fragment.installApk();
				} else if (status == DownloadStatus.Download_New_Failed) {
					UIHelper.showToast(fragment.getActivity(), "下载失败");
				}
			}
			super.onPostExecute(status);
		}

		@Override
		protected void onCancelled() {
			try {
				ftp.disconnect();
			} catch (IOException e) {
			}
			cancel(true);
		}
	}

	/**
	 * Rebuilds the same local path that DownLoadAsync wrote to, so pendingApp must still name the
	 * downloaded app.
	 */
	private void installApk() {
		// 安装之前判断sd卡是否存在
		if (EyouthTools.getInstance().getSdCardPath() == null) {
			UIHelper.showToast(getActivity(), R.string.sd_null);
		} else {
			// 预置文件的二级目录
			String mLevelDirectory = "ApplicationPreset";
			String session_fileName = "";
			String mStoredPath = Constant.appFilePath + mLevelDirectory;
			File file = new File(mStoredPath);
			if (file.exists() || file.mkdirs()) {
				if (pendingApp != null) {
					// 获取fileName
					session_fileName = pendingApp.getFtpUrl();
					if (session_fileName != null && session_fileName.contains("/")) {
						session_fileName = session_fileName.substring(session_fileName.lastIndexOf("/") + 1);
					}
				}
				// 组装本地完整文件名
				File localNameFile = new File(file.getAbsolutePath() + "/" + session_fileName);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setDataAndType(Uri.parse("file://" + localNameFile.toString()), "application/vnd.android.package-archive");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when the storage directory neither exists nor can be created.
				UIHelper.showToast(getActivity(), "文件不存在");
			}
		}
	}

}
