/*
 * Lets the user browse a cloud disk folder by folder and manage its entries over an XML request
 * interface: paging, local search, upload, new folders, rename, delete and move. catalogIds and
 * pathNames are parallel stacks with the current folder at index 0 and the root last.
 * loadDirectory sends a catalog request with the activity itself as callback, and onSuccess2
 * replaces diskResult and then rebuilds the adapters and the breadcrumb bar from those stacks.
 * Uploads are queued on a one-thread executor while the uploading flag blocks most actions.
 * Broadcasts carrying a cloudSend code later reload the folder, clear that flag or start move
 * mode.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorRes;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.library_tbs.view.MyBrowserActivity;
import com.rennodor.component.album.Album;
import com.rennodor.component.video.PickerActivity;
import com.rennodor.component.video.entity.Media;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.utils.CommonUtils;
import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.model.bean.ServerinfoBean;
import com.calnolor.jttxl.model.bean.UserExtInfoBean;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.cloudmodel.model.CloudDiskInfo;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DiskResult;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workplatform.adapter.CloudDiskAdapter;
import com.calnolor.jttxl.ui.im.workplatform.adapter.CloudUploadTask;
import com.calnolor.jttxl.ui.im.workplatform.adapter.FinalAsyncTask;
import com.calnolor.jttxl.ui.setting.MeActivityNew;
import com.calnolor.jttxl.util.CloudDiskUtil;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.MyEditText;
import com.calnolor.jttxl.util.SPUtils;
import com.calnolor.jttxl.util.ToPinYin;
import com.calnolor.jttxl.util.URLConnect;
import com.calnolor.jttxl.view.CanottclickLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Implements the scroll listener for paging and CloudICallBack so that loadDirectory can pass the
 * activity itself as the callback for directory loads.
 */
public class CloudDiskActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener
	, CloudICallBack {
	private LinearLayout uploadButtonLayout; // 上传按钮布局
	private ListView cloudListView;
	private LinearLayout emptyView;
	private ListView searchListView;
	private LinearLayout parentContainerLayout;
	private MyEditText searchEditText;
	private LinearLayout cancelButtonLayout;
	private RelativeLayout topSearchLayout;
	private CanottclickLayout searchBackgroundLayout;
	private TextView searchResultsText; // 找不到搜索内容示符
	private LinearLayout navLayout;
	private RelativeLayout bannerLayout;
	private LinearLayout workAddLayout; // 点击进入上传文件布局
	private LinearLayout cancelLayout; //取消移动文件/文件夹
	private TextView titleText; //	标题文本

	private LoadingDialog loadingDialog;

	/**
	 * Shared list shown by the search adapter; every search clears it and refills it in place, so
	 * the adapter keeps pointing at the same list.
	 */
	List<DirectoryInfo> searchResults = new ArrayList<>();
	/**
	 * Replaced as a whole by each successful directory load; it starts with an empty list so the
	 * adapters, search and upload code have a list before the first response arrives.
	 */
	private DiskResult diskResult = new DiskResult();
	private CloudDiskAdapter cloudAdapter;
	/**
	 * Path of the last folder opened by a tap; updateMoveUi uses it to stop a folder from being
	 * moved into itself.
	 */
	private String currentDirectory = "";
	private String searchKeyword;
	/**
	 * The timer and its task are only created when both fields are null, so at most one delayed
	 * search is scheduled for the life of the activity.
	 */
	private Timer searchTimer;
	private MyTimetask searchTimerTask;
	/**
	 * Created during activity construction, so it runs on the main thread; both afterTextChanged
	 * and MyTimetask send the keyword here, and the view changes and the search run on the UI
	 * thread.
	 */
	Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchResults.clear();
			searchListView.setVisibility(View.VISIBLE);
			topSearchLayout.setVisibility(View.VISIBLE);
			searchBackgroundLayout.setVisibility(View.GONE);
			searchResultsText.setVisibility(View.GONE);
			String keyword = msg.obj.toString();
			searchDirectories(searchResults, keyword);
		}
	};

	/**
	 * True from tapping the search box until the search is cancelled or the back button is used;
	 * onSearchTextChanged only schedules the delayed search while it is set.
	 */
	private boolean searchActive = false;

	/**
	 * Stack of catalog ids with the current folder at index 0 and the root last; pathNames holds
	 * the matching display names at the same indexes. Example: opening folder A from the root
	 * gives [idA, root] and ["A", "我的云盘"].
	 */
	private ArrayList<String> catalogIds = new ArrayList<>();
	private String rootCatalogId = "00019700101000000001";
	/**
	 * The user id followed by rootCatalogId; moveItem replaces a parent id equal to this with
	 * rootCatalogId so it can be compared with the ids on the stack.
	 */
	private String userRootId = "";
	/**
	 * Taken from the "isFirst" extra; while it is true, an empty root listing triggers
	 * initCloudDisk instead of being displayed.
	 */
	private boolean firstLaunch = false;
	private ArrayList<String> pathNames = new ArrayList<>();
	private String account;
	private String token;
	private MyBroadCastReceiver receiver;
	public RootBean rootBean;
	private IntentFilter intentFilter;
	/**
	 * Static pool with a single thread, so upload tasks and the FinalAsyncTask queued after them
	 * start one at a time in submission order across all instances.
	 */
	public static ExecutorService uploadExecutor = Executors.newFixedThreadPool(1);
	/**
	 * While true, the move bar replaces the add button and adapters are built in move mode;
	 * moveSourceId and moveParentId hold the ids of the entry being moved and of its parent
	 * folder.
	 */
	private boolean moveMode = false;
	private String moveSourceId = "";
	private ImageView moveFileImage; // 移动文件按钮 (图标)
	private LinearLayout moveFileLayout; // 移动文件按钮
	private TextView moveText; // 移动文字
	private CloudDiskAdapter searchAdapter;
	private String moveParentId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog has to exist before loadDirectory runs below, because loadDirectory shows it.
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在加载...");
		loadingDialog.show();
		this.setContentView(R.layout.clouddisk_activity);
		diskUtil = new CloudDiskUtil(this);
		// Seeds an empty list so code that reads diskResult before the first response gets an
		// empty list and not null.
		diskResult.setDirectories(new ArrayList<DirectoryInfo>());
		// Pushes the root as the bottom entry of both stacks; later code reads index 0 of them and
		// expects them to stay the same length.
		pathNames.add("我的云盘");
		catalogIds.add(rootCatalogId);

		this.rootBean = getIntent().getParcelableExtra("rootBean");
		ServerinfoBean serverinfoBean = getIntent().getParcelableExtra("serverinfoBean");
		UserExtInfoBean userExtInfoBean = getIntent().getParcelableExtra("userExtInfoBean");
		firstLaunch = getIntent().getBooleanExtra("isFirst", false);
		// Without a rootBean no request is sent and account and token stay unset.
		if (null != rootBean) {
			serverinfoBean.getCalURL();
			this.account = rootBean.getAccount();
			this.token = rootBean.getToken();
			String userid = rootBean.getUserid();
			// Stores the composed root id and persists the token and user id under the keys shown.
			userRootId = rootBean.getUserid() + rootCatalogId;
			SPUtils.put(this, "getTokenCloud", token);
			SPUtils.put(this, "useridCloud", userid);
			loadDirectory(account, token, rootCatalogId);
		}

		// These run after the first request is sent; its callback updates views that are only
		// assigned here.
		initViews();
		initSearch();
		bindClickListeners();
		// Listens for the same action string that notifyUploadResult broadcasts; onDestroy
		// unregisters it.
		receiver = new MyBroadCastReceiver();
		intentFilter = new IntentFilter("com.bramero.CloudDiskActivity");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Initializes the root catalog on the server. On success it clears firstLaunch before
	 * reloading, so if the root is still empty onSuccess2 displays it and does not call this
	 * again.
	 */
	private void initCloudDisk() {
		String filter = CloudToolUtilXml.initCatalogXml(rootCatalogId);

		String cloundStr = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
		CloudInterfaceTool.sendXmlRequest(filter, cloundStr, rootBean.getAccount(), rootBean.getToken(), new CloudICallBack() {
			@Override
			public void onSuccess2(String response) {
				CloudDiskActivity.this.firstLaunch = false;
				loadDirectory(account, token, rootCatalogId);
				refreshNavigation();
			}

			@Override
			public void onFailure(String msg) {
				CloudDiskActivity.this.showToast("云盘初始化失败");
			}
		});
	}

	// 统计位于该位置之前的非图片条目数
	private Integer countFoldersBefore(int position) {
		Integer count = 0;
		for (Integer i : folderPositions) {
			if (position > i) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Turns a list position into an index in the image-only list from collectImageUrls by
	 * subtracting the non-image entries before it. Example: folderPositions [0, 2] and position 3
	 * give 3 - 2 = 1, the second image. collectImageUrls must run first to fill folderPositions.
	 */
	private int getAdjustedPosition(int offset) {
			return offset - countFoldersBefore(offset);
	}

	/**
	 * Rebuilt by every collectImageUrls call; it holds the positions in the source list of entries
	 * that were not added as images.
	 */
	ArrayList<Integer> folderPositions;

	/**
	 * Serializes each entry whose description is "1" into a CloudDiskInfo string, keeping list
	 * order; null entries and every other entry only have their index recorded in folderPositions.
	 */
	private ArrayList<String> collectImageUrls(List<DirectoryInfo> list) {
		ArrayList<String> urls = new ArrayList<>();
		folderPositions = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			DirectoryInfo item = list.get(i);

			if (item != null && "1".equals(item.getDescription())) {
				CloudDiskInfo info = new CloudDiskInfo();
				info.setFilePath(item.getFilePath());
				info.setContentName(item.getContentName());
				info.setContentId(item.getContentId());
				info.setBigThumbnailUrl(item.getBigThumbnailUrl());
				info.setCatalogId(item.getCatalogId());
				info.setThumbnailUrl(item.getThumbnailUrl());
				info.setSuffix(item.getSuffix());
				info.setContentType(item.getType());
				info.setName(item.getCatalogName());
				info.setParentCatalogId(item.getParentCatalogId());
				info.setContentParentId(item.getContentParentId());

				String infoStr = info.serialize();
				urls.add(infoStr);
			} else {
				// 不是图片，记录它的位置
				folderPositions.add(i);
			}
		}
		return urls;
	}

	private void initViews() {
		uploadButtonLayout = (LinearLayout) findViewById(R.id.upload_button_layout);

		cloudListView = (ListView) findViewById(R.id.clouddisk_listview);
		cloudListView.setVisibility(View.VISIBLE);
		cloudListView.setOnScrollListener(this);
		searchListView = (ListView) findViewById(R.id.lv_cloudsearch);
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		// The empty view is shown in place of the list whenever the adapter has no rows.
		cloudListView.setEmptyView(emptyView);
		backImage = (ImageView) findViewById(R.id.clouddiskOnback);
		cancelLayout = (LinearLayout) findViewById(R.id.cancel);
		parentContainerLayout = (LinearLayout) findViewById(R.id.parent_container_clouddisk);
		searchEditText = (MyEditText) findViewById(R.id.searchEditText);
		cancelButtonLayout = (LinearLayout) findViewById(R.id.cancelbutton_clouddisk);
		topSearchLayout = (RelativeLayout) findViewById(R.id.topSearchLayout);
		searchBackgroundLayout = (CanottclickLayout) findViewById(R.id.searchBackground);
		searchResultsText = (TextView) findViewById(R.id.searchResultsBackground);
		workAddLayout = (LinearLayout) findViewById(R.id.work_add);
		titleText = (TextView) findViewById(R.id.title);
		moveFileLayout = (LinearLayout)findViewById(R.id.move_file_ll);
		moveFileImage = (ImageView)findViewById(R.id.move_file);
		moveText = (TextView) findViewById(R.id.moveTxt);

		// listView 条目点击监听
		cloudListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// While uploads are running, a tap only shows the waiting dialog.
				if (uploading) {
					showUploadingToast();
				} else {
					List<DirectoryInfo> list = diskResult.getDirectories();
					// A position at or past the end of the loaded entries requests the next page
					// instead of opening an entry, unless the adapter is already marked as fully
					// loaded.
					if (position >= list.size()) {
						if (!cloudAdapter.isAllLoaded()) {
							// Paging is 1-based from the current folder on top of the stack: with
							// 20 entries loaded, the request starts at item 21.
							String filter = CloudToolUtilXml.getCatalogPageXml(catalogIds.get(0), list.size() + 1);
							String url = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
							CloudInterfaceTool.sendXmlRequest(filter, url, account, rootBean.getToken(), new CloudICallBack() {
								@Override
								public void onSuccess2(String response) {
									loadingMore = false;
									DiskResult diskResult2 = CloudInterfaceTool.parseDiskResult(response);
									// An empty page marks the adapter as fully loaded. A page with
									// fewer than 20 entries is appended as the last one, and a
									// full page is appended with more still expected.
									if (diskResult2.getDirectories().size() == 0) {
										cloudAdapter.markAllLoaded();
									} else {
										// The adapter's items are diskResult's list, so appending once adds to both.
										if (diskResult2.getDirectories().size() < 20) {
											cloudAdapter.appendLastItems(diskResult2.getDirectories());
										} else {
											cloudAdapter.appendMoreItems(diskResult2.getDirectories());
										}
									}
								}

								@Override
								public void onFailure(String msg) {
									loadingMore = false;
								}
							});
						}

					} else {
						DirectoryInfo info = list.get(position);
						if (info != null) {
							String contentType = info.getType();
							if (contentType.equals("1")) { // 文件夹
								// The folder is pushed onto both stacks right after loadDirectory
								// is called, so the onSuccess2 of that load reads the new folder
								// at index 0 for the title and breadcrumb.
								currentDirectory = info.getPath();
								loadDirectory(rootBean.getAccount(), rootBean.getToken(), diskResult.getDirectories().get(position).getCatalogId());
								final String catalogId = diskResult.getDirectories().get(position).getCatalogId();
								catalogIds.add(0, catalogId);
								titleText.setText(diskResult.getDirectories().get(position).getCatalogName());
								pathNames.add(0, diskResult.getDirectories().get(position).getCatalogName());
								if (!loadingDialog.isShowing()) {
									loadingDialog.show();
								}
								String filter = CloudToolUtilXml.getCatalogXml(catalogId);
								String urlStr = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
								CloudInterfaceTool.sendXmlRequest(filter, urlStr, account, rootBean.getToken(), new CloudICallBack() {
									@Override
									public void onSuccess2(String response) {
										// The current folder id is saved in preferences on both
										// success and failure; MyBroadCastReceiver later reloads
										// the folder stored under this key.
										SPUtils.put(CloudDiskActivity.this, "parentCatalogId", catalogId);
										diskResult = CloudInterfaceTool.parseDiskResult(response);
										if (loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										updateMoveUi();
										refreshAdapters();
										refreshNavigation();
									}

									@Override
									public void onFailure(String msg) {
										SPUtils.put(CloudDiskActivity.this, "parentCatalogId", catalogId);
										if (loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}
										showToast("加载数据失败");
										// On failure the pushed entries are popped again and the
										// title goes back to the previous folder's name.
										catalogIds.remove(0);
										pathNames.remove(0);
										titleText.setText(pathNames.get(0));

									}
								});
							} else if ("2".equals(contentType)) {
								// Images open the preview with every image in the folder, starting
								// at the tapped image's index within the image-only list.
								if (info.getDescription().equals("1")) { // 图片类型
									ArrayList<String> urilist = collectImageUrls(list);
									Intent intent = new Intent(CloudDiskActivity.this,
											CloudPreviewActivity.class);
									intent.putStringArrayListExtra("ImageUrils", urilist);
									intent.putExtra("clickPosition", Integer.valueOf(getAdjustedPosition(position)));
									intent.putExtra("rootBean", rootBean);
									startActivity(intent);
								} else {
									// Any other file opens the detail screen with a serialized
									// copy of its fields.
									CloudDiskInfo tmp = new CloudDiskInfo();
									tmp.setContentType(info.getType());
									tmp.setFilePath(info.getFilePath());
									tmp.setContentName(info.getContentName());
									tmp.setContentId(info.getContentId());
									tmp.setBigThumbnailUrl(info.getBigThumbnailUrl());
									tmp.setCatalogId(info.getCatalogId());
									tmp.setName(info.getCatalogName());
									tmp.setParentCatalogId(info.getParentCatalogId());
									tmp.setContentParentId(info.getContentParentId());
									Intent intent = new Intent(CloudDiskActivity.this, CloudDetailActivity.class);
									intent.putExtra("CloudDiskInfo", tmp.serialize());
									intent.putExtra("rootBean", rootBean);
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		});

		navLayout = (LinearLayout) findViewById(R.id.contact_nav_layout);
		bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
		findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ctx, MyBrowserActivity.class);
				intent.putExtra("app_name", "操作手册");
				// Opens the manual page under the system URL in the in-app browser activity.
				intent.putExtra("url", URLConnect.getSysUrl(ctx) + "h5/html/mycloud/index.html");
				ctx.startActivity(intent);
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// firstVisibleItem actually holds one past the last visible row (see onScroll), so this is
		// true when the last row is on screen and scrolling has stopped. Example: first 10,
		// visible 8, total 18 gives 18 == 18.
		if (firstVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// loadingMore is set before the request and cleared in both callbacks, so only one
			// page request is in flight at a time.
			if (loadingMore) {
				return;
			}
			loadingMore = true;

			// The flag is cleared again here because no request is sent while uploading.
			if (uploading) {
				loadingMore = false;
				showUploadingToast();
			} else {
					List<DirectoryInfo> list = diskResult.getDirectories();
					String filter = CloudToolUtilXml.getCatalogPageXml(catalogIds.get(0), list.size() + 1);
					String urlStr = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
					CloudInterfaceTool.sendXmlRequest(filter, urlStr, account, rootBean.getToken(), new CloudICallBack() {
						@Override
						public void onSuccess2(String response) {
							loadingMore = false;
							DiskResult diskResult2 = CloudInterfaceTool.parseDiskResult(response);
							if (diskResult2.getDirectories().size() == 0) {
								cloudAdapter.markAllLoaded();
							} else {
								if (diskResult2.getDirectories().size() < 20) {
									cloudAdapter.appendLastItems(diskResult2.getDirectories());
								} else {
									cloudAdapter.appendMoreItems(diskResult2.getDirectories());
								}
							}
						}

						@Override
						public void onFailure(String msg) {
							loadingMore = false;
						}
					});
			}
		}

	}

	/**
	 * Set in onScroll to the first visible index plus the visible count, not the first visible
	 * index.
	 */
	public int firstVisibleItem;
	public int totalItemCount;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
		System.out.println("last:  " + this.firstVisibleItem);
		System.out.println("total:  " + this.totalItemCount);
	}

	/**
	 * Shows the loading dialog and requests one folder's listing; the result goes to this
	 * activity's onSuccess2 or onFailure. The parameters shadow the account and token fields.
	 */
	private void loadDirectory(String account, String token, String diskCatalog) {
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
		String filter = CloudToolUtilXml.getCatalogXml(diskCatalog);
		String url = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
		CloudInterfaceTool.sendXmlRequest(filter, url, account, token, this);
	}

	public boolean loadingMore = false;

	/**
	 * 刷新导航栏
	 */
	public void refreshNavigation() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The views are looked up again if still null, since this can run from callbacks.
				if (null == navLayout) {
					navLayout = (LinearLayout) findViewById(R.id.contact_nav_layout);
				}
				if (null == bannerLayout) {
					bannerLayout = (RelativeLayout) findViewById(R.id.banner_layout);
				}
				if (catalogIds != null && !catalogIds.isEmpty()) {
					navLayout.setVisibility(View.VISIBLE);
					navLayout.removeAllViews();
					int size = catalogIds.size();
					for (int i = size - 1; i >= 0; i--) {
						if (i != size - 1) {
							ImageView image = new ImageView(CloudDiskActivity.this);
							image.setBackgroundResource(R.drawable.arrow_right);
							navLayout.addView(image, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
						final TextView tab = new TextView(CloudDiskActivity.this);
						tab.setTag(catalogIds.get(i));
						tab.setText(pathNames.get(i));
						tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						tab.setPadding(20, 10, 20, 10);
						if (i == 0) {
							tab.setTextColor(getColorCompat(R.color.color_696b6f));
						} else {
							tab.setTextColor(getColorCompat(R.color.color_5da8de));
							tab.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (!uploading) {
										ArrayList<String> tmp = new ArrayList<>();
										ArrayList<String> tmpPath = new ArrayList<>();
										String catalogId = (String) tab.getTag();
										// Copies entries from the root upward until the clicked
										// id, then reverses. Example: [C, B, root] with B clicked
										// gives [root, B], which reversed is [B, root].
										for (int i = catalogIds.size() - 1; i >= 0; i--) {
											tmp.add(catalogIds.get(i));
											tmpPath.add(pathNames.get(i));
											if (catalogIds.get(i).equals(catalogId)) {
												break;
											}
										}
										catalogIds.clear();
										catalogIds.addAll(tmp);
										Collections.reverse(catalogIds);
										pathNames.clear();
										pathNames.addAll(tmpPath);
										Collections.reverse(pathNames);
										loadDirectory(rootBean.getAccount(), rootBean.getToken(), catalogId);
									} else {
										showUploadingToast();
									}
								}
							});
						}
						navLayout.addView(tab);
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// The banner only shows at the root and only until it has been closed,
							// which sets the static isRefreshNeeded flag.
							if (catalogIds.size() == 1 && !MeActivityNew.isRefreshNeeded) {
								bannerLayout.setVisibility(View.VISIBLE);
							} else {
								bannerLayout.setVisibility(View.GONE);
							}

							HorizontalScrollView contactNav = (HorizontalScrollView) findViewById(R.id.contact_nav);
							// Scrolls the breadcrumb to its right end so the current folder's tab
							// stays visible.
							contactNav.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
						}
					});
				} else {
					navLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private int getColorCompat(@ColorRes int id) {
		return ActivityCompat.getColor(this, id);
	}

	/**
	 * 刷新所有适配器
	 */
	private void refreshAdapters() {
		cloudAdapter = null;

		cloudAdapter = new CloudDiskAdapter(
				diskResult.getDirectories(), diskUtil, moveMode, CloudDiskActivity.this);

		cloudListView.setAdapter(cloudAdapter);
		searchAdapter = new CloudDiskAdapter(
				searchResults, diskUtil, moveMode, CloudDiskActivity.this);
		searchListView.setAdapter(searchAdapter);
	}

	private void bindClickListeners() {
		backImage.setOnClickListener(CloudDiskActivity.this);
		cancelLayout.setOnClickListener(CloudDiskActivity.this);
		parentContainerLayout.setOnClickListener(CloudDiskActivity.this);
		cancelButtonLayout.setOnClickListener(CloudDiskActivity.this);
		workAddLayout.setOnClickListener(CloudDiskActivity.this);

		findViewById(R.id.create_new_file).setOnClickListener(CloudDiskActivity.this);
		findViewById(R.id.upload_file_button).setOnClickListener(CloudDiskActivity.this);
		findViewById(R.id.upload_pic_button).setOnClickListener(CloudDiskActivity.this);
		findViewById(R.id.upload_video_button).setOnClickListener(CloudDiskActivity.this);
		// Closing the banner sets a static flag, so refreshNavigation keeps the banner hidden
		// afterwards.
		findViewById(R.id.banner_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bannerLayout.setVisibility(View.GONE);
				MeActivityNew.isRefreshNeeded = true;
			}
		});
		findViewById(R.id.upload_close).setOnClickListener(CloudDiskActivity.this);
	}

	/**
	 * 搜索输入监听初始化
	 */
	private void initSearch() {
		// Each edit calls onSearchTextChanged, which may start the delayed search, and also
		// searches at once in afterTextChanged when the text is not empty; empty text brings back
		// the normal list.
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onSearchTextChanged(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s)) {
					String keyword = s.toString();
					Message msg = new Message();
					msg.obj = keyword;
					searchHandler.sendMessage(msg);
				} else {
					searchBackgroundLayout.setVisibility(View.GONE);
					searchResultsText.setVisibility(View.GONE);
					cloudListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 搜索
	 */
	private void searchDirectories(List<DirectoryInfo> searchResults, String keyword) {
		searchResults.clear();
		List<DirectoryInfo> srcList = diskResult.getDirectories();
		// 搜索内容完全匹配中文
		if (srcList != null && srcList.size() > 0) {
			for (DirectoryInfo s : srcList) {
				String name = "1".equals(s.getType()) ? s.getCatalogName() : s.getContentName();
				String initial = ToPinYin.getInitials(name);
				if (name.contains(keyword)) {
					searchResults.add(s);
				} else if (initial.toUpperCase().contains(keyword.toUpperCase())) { // 搜索内容完全匹配拼音
					searchResults.add(s);
				} else {
					String fullPinYin = null;
					try {
						fullPinYin = ToPinYin.getFullPinYin(name);
					} catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
						badHanyuPinyinOutputFormatCombination.printStackTrace();
					}
					if (fullPinYin.toUpperCase().contains(keyword.toUpperCase())) { //搜索内容完全匹配全拼
						searchResults.add(s);
					}
				}
				searchResultsText.setVisibility(View.VISIBLE);
				searchBackgroundLayout.setVisibility(View.GONE);
			}
		}
		// The search adapter is created on first use and afterwards only given the refilled list
		// and told to redraw.
		if (searchAdapter == null) {
			searchAdapter = new CloudDiskAdapter(searchResults, diskUtil, moveMode, CloudDiskActivity.this);
			searchListView.setAdapter(searchAdapter);
		} else {
			searchAdapter.replaceItems(searchResults);
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Starts another activity for a result from outside this class, so the result comes back to
	 * onActivityResult here.
	 */
	public void launchForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Runs on the Timer's thread, so it only sends the current keyword to searchHandler, which
	 * does the work on the main thread. The handler does not read what.
	 */
	class MyTimetask extends TimerTask {
		private Message message = new Message();

		@Override
		public void run() {
			message.what = 8;
			message.obj = "" + searchKeyword;
			searchHandler.sendMessage(message);
		}
	}

	/**
	 * 用户搜索改变事件
	 *
	 * @param text 改变后新的文本
	 */
	private void onSearchTextChanged(String text) {
		searchKeyword = text;
		if (searchKeyword != null && !"".equals(searchKeyword)) {
			searchListView.setVisibility(View.VISIBLE);
		}
		if (searchTimer == null || searchTimerTask == null) {

			if (!searchActive) {
				searchBackgroundLayout.setVisibility(View.GONE);
			} else {
				searchTimer = new Timer();
				searchTimerTask = new MyTimetask();
				searchTimer.schedule(searchTimerTask, 1000);
			}
		}
	}

	/**
	 * Callback for loadDirectory. At first launch, an empty listing with only the root on the
	 * stack starts initCloudDisk instead. Any other response saves the current folder id, closes
	 * the dialog, sets the title from the top of pathNames and rebuilds the move bar, adapters and
	 * breadcrumb. With an empty stack the response is parsed but not shown.
	 */
	@Override
	public void onSuccess2(String response) {
		diskResult = CloudInterfaceTool.parseDiskResult(response);
		if (catalogIds.size() != 0) {
			if (firstLaunch && diskResult.getDirectories().size() == 0 && catalogIds.size() == 1) {
				initCloudDisk();
			} else {
				SPUtils.put(CloudDiskActivity.this, "parentCatalogId", catalogIds.get(0));
				if (loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				titleText.setText(pathNames.get(0));
				updateMoveUi();
				refreshAdapters();
				refreshNavigation();
			}
		}
	}

	/**
	 * Reads the top of the stack, so the stack must not be empty when a load fails.
	 */
	@Override
	public void onFailure(String msg) {
		SPUtils.put(CloudDiskActivity.this, "parentCatalogId", catalogIds.get(0));
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		showToast("加载数据失败");
	}

	/**
	 * Set when uploads are queued and cleared when the 1010 broadcast arrives; while it is set,
	 * navigation, search and file actions only show the waiting dialog.
	 */
	public boolean uploading = false;
	private CloudDiskUtil diskUtil;

	/**
	 * Handles three pickers: 0 for the album, 612 for the file chooser (paths in CHOICE_LIST,
	 * total size in CHOICE_LENGTH) and 200 for the video picker from openVideoPicker. Each branch
	 * appends placeholder entries (type "2", description "4", state -1) to the adapter and starts
	 * one upload task per pending entry.
	 */
	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			if (data != null) {
				final List<String> results = Album.parseResult(data);
				List<DirectoryInfo> list = new ArrayList<>();
				int all_file_size = 0;
				for (int i = 0; i < results.size(); i++) {
					int num = results.get(i).lastIndexOf("/");

					// Takes the text after the last '/', or the whole path when there is none:
					// "/sdcard/a.jpg" gives "a.jpg".
					String name = emptyIfNull(results.get(i).substring(num + 1, results.get(i).length()));
					// Adds each file's byte length, cast to int, into the total passed to every
					// upload task.
					all_file_size += (int) new File(results.get(i)).length();

					DirectoryInfo uploadBean = new DirectoryInfo();
					uploadBean.setType("2");
					uploadBean.setDescription("4");
					uploadBean.setContentName(name);
					uploadBean.setState(-1);
					uploadBean.setFilePath(results.get(i));

					list.add(uploadBean);
				}
				cloudAdapter.appendItems(list);
				uploading = true;
				diskUtil.setLoading(true);
				List<DirectoryInfo> infos = cloudAdapter.getItems();
				// Scans all adapter items and changes state -1 to 0 before starting each task, so
				// entries already queued are not queued again by a later scan. The index i passed
				// to the task is the entry's position in the adapter's item list.
				for (int i = 0; i < infos.size(); i++) {
					if (infos.get(i).getState() == -1) {
						infos.get(i).setState(0);
						new CloudUploadTask(cloudAdapter.getItemViews(), i, all_file_size, CloudDiskActivity.this, infos.get(i).getFilePath()).executeOnExecutor(uploadExecutor, infos.get(i));
					}
				}

				// Queued after the upload tasks on the one-thread executor, so its background work
				// starts after theirs.
				FinalAsyncTask finalAsyncTask = new FinalAsyncTask(ctx);
				finalAsyncTask.executeOnExecutor(uploadExecutor);

			}
		} else if (requestCode == 612) {
			if (data != null) {
				List<String> choiceList = data.getStringArrayListExtra("CHOICE_LIST");
				// The chooser reports the total size as a double, which is cast to int for the
				// tasks.
				double filelength = data.getDoubleExtra("CHOICE_LENGTH", 0);
				if (choiceList != null && choiceList.size() != 0) {
					List<DirectoryInfo> list = new ArrayList<>();
					for (int i = 0; i < choiceList.size(); i++) {
						int num = choiceList.get(i).lastIndexOf("/");
						String name = emptyIfNull(choiceList.get(i).substring(num + 1, choiceList.get(i).length()));

						DirectoryInfo back = new DirectoryInfo();
						back.setType("2");
						back.setDescription("4");
						back.setContentName(name);
						back.setState(-1);
						back.setFilePath(choiceList.get(i));

						list.add(back);
					}
					cloudAdapter.appendItems(list);
					uploading = true;
					diskUtil.setLoading(true);
					List<DirectoryInfo> infos = cloudAdapter.getItems();
					for (int i = 0; i < infos.size(); i++) {
						if (infos.get(i).getState() == -1) {
							infos.get(i).setState(0);
							new CloudUploadTask(cloudAdapter.getItemViews(), i, (int) filelength, CloudDiskActivity.this, infos.get(i).getFilePath()).executeOnExecutor(uploadExecutor, infos.get(i));
						}
					}

					FinalAsyncTask finalAsyncTask = new FinalAsyncTask(ctx);
					finalAsyncTask.executeOnExecutor(uploadExecutor);
				}
			}
		} else if (requestCode == 200) {
			if (data != null) {
				ArrayList<Media> medias = null;
				if ((medias = data.getParcelableArrayListExtra("select_result")) != null
						&& medias.size() != 0) {
					ArrayList<Media> select_result = data.getParcelableArrayListExtra("select_result");
					List<DirectoryInfo> list = new ArrayList<>();
					long filelength = 0;
					for (Media media : select_result) {
						Log.i("media", media.path);
						Log.e("media", "s:" + media.size);
						// The total is summed from the sizes the picker reports, not read from the
						// files.
						filelength = media.size + filelength;
						int num = media.path.lastIndexOf("/");
						String name = emptyIfNull(media.path.substring(num + 1, media.path.length()));

						DirectoryInfo uploadBean = new DirectoryInfo();
						uploadBean.setType("2");
						uploadBean.setDescription("4");
						uploadBean.setContentName(name);
						uploadBean.setState(-1);
						uploadBean.setFilePath(media.path);

						list.add(uploadBean);
					}
					cloudAdapter.appendItems(list);
					uploading = true;
					diskUtil.setLoading(true);
					List<DirectoryInfo> infos = cloudAdapter.getItems();
					for (int i = 0; i < infos.size(); i++) {
						if (infos.get(i).getState() == -1) {
							infos.get(i).setState(0);
							new CloudUploadTask(cloudAdapter.getItemViews(), i, (int) filelength, CloudDiskActivity.this, infos.get(i).getFilePath()).executeOnExecutor(uploadExecutor, infos.get(i));
						}
					}

					FinalAsyncTask finalAsyncTask = new FinalAsyncTask(ctx);
					finalAsyncTask.executeOnExecutor(uploadExecutor);
				}
			}
		}
	}

	LoadingDialog progressDialog;

	/**
	 * Broadcasts code 1008 so the receiver reloads the saved folder, closes progressDialog if it
	 * is showing and maps the result code to a toast: 200 success, -1 failure, -111 file not
	 * found, and -102 only when the message is exactly "Network is unreachable". Any other code
	 * shows nothing.
	 */
	void notifyUploadResult(String message, int resultCode) {
		Intent intent = new Intent("com.bramero.CloudDiskActivity");
		intent.putExtra("cloudSend", 1008);
		sendBroadcast(intent);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (resultCode == 200) {
			CommonUtils.showToast(this, "图片上传成功");
		} else if (resultCode == -102) {
			if (message.equals("Network is unreachable")) {
				CommonUtils.showToast(this, "请检查您的网络状态");
			}
		} else if (resultCode == -1) {
			CommonUtils.showToast(this, "图片上传失败");
		} else if (resultCode == -111) {
			CommonUtils.showToast(this, "图片未找到");
		}
	}
	private ImageView backImage;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Opens the upload button panel and hides the add button and show_layout; the upload
			// and close branches below switch them back.
			case R.id.work_add: { // 点击上传文件布局
				if (uploading) {
					showUploadingToast();
				} else {
					uploadButtonLayout.setVisibility(View.VISIBLE);
					workAddLayout.setVisibility(View.INVISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.GONE);
				}
				break;
			}
			case R.id.create_new_file: {
				if (uploading) {
					showUploadingToast();
				} else {
					showCreateFolder();
				}
				break;
			}
			case R.id.upload_file_button: {
				if (uploading) {
					showUploadingToast();
				} else {
					diskUtil.selectLocalFiles();
					uploadButtonLayout.setVisibility(View.GONE);
					workAddLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
				}
				break;
			}

			case R.id.upload_pic_button: {

				if (uploading) {
					showUploadingToast();
				} else {
					diskUtil.uploadFromAlbum();
					uploadButtonLayout.setVisibility(View.GONE);
					workAddLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.id.upload_close: { //点击关闭按钮
				if (uploading) {
					showUploadingToast();
				} else {
					if (uploadButtonLayout.getVisibility() == View.VISIBLE) {
						uploadButtonLayout.setVisibility(View.GONE);
						workAddLayout.setVisibility(View.VISIBLE);
						findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			case R.id.upload_video_button: {
				if (uploading) {
					showUploadingToast();
				} else {
					openVideoPicker();
					uploadButtonLayout.setVisibility(View.GONE);
					workAddLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
				}
				break;
			}

			case R.id.cancelbutton_clouddisk: { // 点击取消按钮
				if (uploading) {
					showUploadingToast();
				} else {
					// Leaves search mode: the normal list comes back, the search views are hidden,
					// the flag is cleared and the keyboard is closed.
					parentContainerLayout.setVisibility(View.VISIBLE);
					cloudListView.setVisibility(View.VISIBLE);
					topSearchLayout.setVisibility(View.GONE);
					searchBackgroundLayout.setVisibility(View.GONE);
					searchResultsText.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);
					searchActive = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				break;
			}
			case R.id.cancel: { //点击移动文件 取消按钮(X)
				if (uploading) {
					showUploadingToast();
				} else {
					// Leaves move mode and rebuilds the adapters so the rows are drawn without
					// move mode.
					moveMode = false;
					updateMoveUi();
					refreshAdapters();
				}
				break;
			}
			case R.id.parent_container_clouddisk: { // 输入框
				if (uploading) {
					showUploadingToast();
				} else {
					searchListView.setVisibility(View.VISIBLE);
					// Clearing the text runs the watcher, whose empty-text branch makes
					// cloudListView visible; it is hidden again on the lines after, so this order
					// matters.
					searchEditText.setText("");
					parentContainerLayout.setVisibility(View.GONE);
					cloudListView.setVisibility(View.GONE);
					topSearchLayout.setVisibility(View.VISIBLE);
					searchBackgroundLayout.setVisibility(View.GONE);

					// 调用系统输入法
					searchEditText.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.SHOW_FORCED);
					// Set after the text is cleared, so that change does not schedule the delayed
					// search.
					searchActive = true;
				}
				break;
			}
			case R.id.clouddiskOnback: { // 返回按钮

				// An open upload panel is closed first. Otherwise the top folder is popped: an
				// empty stack finishes the activity, and a remaining folder is reloaded and titled
				// unless uploads are running, in which case a dialog is shown and nothing is
				// reloaded.
				if (uploadButtonLayout.getVisibility() == View.VISIBLE) {
					uploadButtonLayout.setVisibility(View.GONE);
					workAddLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
				} else {
					searchActive = false;
					if (catalogIds.isEmpty()) {
						if (uploading) {
							confirmExit();
							return;
						} else {
							finish();
						}
					} else {
						catalogIds.remove(0);
						pathNames.remove(0);
					}
					if (catalogIds.isEmpty()) {
						finish();
						if (uploading) {
							showUploadingToast();
						} else {
							moveMode = false;
							updateMoveUi();
							refreshAdapters();
						}
					} else {
						if (uploading) {
							AlertDialog customDialogDelay = new MyAlertDialog.Builder(CloudDiskActivity.this)
									.setMessage("文件正在上传，请等待上传完成之后再进行操作！！")
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create();
							customDialogDelay.setCanceledOnTouchOutside(true);
							customDialogDelay.setCancelable(true);
							customDialogDelay.show();
						} else {
							loadDirectory(rootBean.getAccount(), rootBean.getToken(), catalogIds.get(0));
							titleText.setText(pathNames.get(0));
						}
					}
				}
				break;
			}
		}
	}

	void openVideoPicker() {
		Intent intent = new Intent(this, PickerActivity.class);
		// Asks the picker for mode 102 with at most 20 items and 100 * 1024 * 1024 = 104857600
		// bytes in total; the result comes back with request code 200.
		intent.putExtra("select_mode", 102);
		intent.putExtra("max_select_size", 100 * 1024 * 1024L);
		intent.putExtra("max_select_count", 20);
		startActivityForResult(intent, 200);
	}


	//跳转至新建文件夹--Dialog弹窗
	public void showCreateFolder() {
		showCreateFolderDialog();
	}

	/**
	 * Folders are deleted by catalog id and other entries by content id. On success the entry is
	 * removed from diskResult's list and the adapters are rebuilt without reloading the folder.
	 */
	public void deleteItem(final DirectoryInfo item) {
		String message = item.getType().equals("1") ? item.getCatalogId() : item.getContentId();
		String filter = CloudToolUtilXml.buildDeleteContentXml(message, item.getType());
		String url = "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IContent";
		CloudInterfaceTool.sendXmlRequest(filter, url, rootBean.getAccount(), rootBean.getToken(), new CloudICallBack() {
			@Override
			public void onSuccess2(String response) {
				diskResult.getDirectories().remove(item);
				refreshAdapters();
				showToast("删除成功");
			}

			@Override
			public void onFailure(String msg) {
				showToast("删除失败");
			}
		});
	}

	//新建文件夹
	private void showCreateFolderDialog() {
		MyAlertDialog.Builder customBuilder = new MyAlertDialog.Builder(this);
		View view = View.inflate(CloudDiskActivity.this, R.layout.dialog_txt2, null);
		final EditText folderEt = (EditText) view.findViewById(R.id.fileContent);
		folderEt.setHint("新建文件夹");
		customBuilder.setContentView(view);
		AlertDialog customDialog = customBuilder
				.setTitle("新建文件夹")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Refuses to create a folder when the current id is "root", when the name
						// is empty, or when a loaded folder already has that name; files with the
						// same name are not checked. Otherwise it creates the folder under the
						// current folder and reloads it.
						if (catalogIds.get(0).equals("root")) {
							showToast("当前目录里不能新建");
						} else if (folderEt.getText().toString().length() == 0) {
							showToast("文件夹名称不能为空");
						} else {
							boolean flag = false;
							for (DirectoryInfo item : diskResult.getDirectories()) {
								if (item.getType().equals("1")) {
									if (item.getCatalogName().equals(folderEt.getText().toString())) {
										flag = true;
										break;
									}
								}
							}
							if (flag) {
								showToast("当前目录已存在同名文件！");
							} else {
								loadingDialog.show();
								String filter = CloudToolUtilXml.createCatalogXml(catalogIds.get(0), folderEt.getText().toString());
								String url = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
								CloudInterfaceTool.sendXmlRequest(filter, url, rootBean.getAccount(), rootBean.getToken(), new CloudICallBack() {
									@Override
									public void onSuccess2(String response) {
										loadingDialog.dismiss();
										loadDirectory(account, token, catalogIds.get(0));
										showToast("创建成功");
										refreshNavigation();

									}

									@Override
									public void onFailure(String msg) {
										loadingDialog.dismiss();
										showToast("创建失败");
									}
								});
							}
						}
					}
				})
				.create();
		customDialog.setCanceledOnTouchOutside(true);
		customDialog.setCancelable(true);
		customDialog.show();
	}

	//修改名称
	public void renameItem(final DirectoryInfo info, String txt) {
		String filter = "";
		String url = "";
		if (info.getType().equals("1")) {
			filter = CloudToolUtilXml.buildUpdateCatalogXml(txt, info.getCatalogId());
			url = "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
		} else {
			filter = CloudToolUtilXml.buildUpdateContentXml(txt, info.getContentId());
			url = "https://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/IContent";
		}
		CloudInterfaceTool.sendXmlRequest(filter, url, rootBean.getAccount(), rootBean.getToken(), new CloudICallBack() {
			@Override
			public void onSuccess2(String response) {
				loadDirectory(account, token, catalogIds.get(0));
				showToast("修改成功");
				refreshNavigation();
			}

			@Override
			public void onFailure(String msg) {
				showToast("重命名失败");
			}
		});
	}

	//移动文件
	public void moveItem(final DirectoryInfo target) {
		moveMode = true;
		String movedId;
		if (target.getType().equals("1")) {
			moveSourceId = target.getCatalogId();
			moveParentId = target.getParentCatalogId();
			movedId = target.getCatalogId();
		} else {
			moveSourceId = target.getContentId();
			movedId = target.getContentId();
			moveParentId = target.getContentParentId();
		}
		// The server can report the root's parent as the user-prefixed id; mapping it to
		// rootCatalogId lets updateMoveUi compare it with ids on the stack.
		if (moveParentId.equals(userRootId)) {
			moveParentId = rootCatalogId;
		}
		if (!catalogIds.get(0).equals(rootCatalogId)) {
			catalogIds.remove(0);
			pathNames.remove(0);
			String diskCatalogId = catalogIds.get(0);
			loadDirectory(rootBean.getAccount(), rootBean.getToken(), diskCatalogId);
		}
		final String finalMovedId = movedId;
		moveFileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String filter = CloudToolUtilXml.moveXml(finalMovedId, catalogIds.get(0), target.getType());
				String url = "http://ose.caiyun.feixin.10086.cn/richlifeApp/devapp/ICatalog";
				CloudInterfaceTool.sendXmlRequest(filter, url, rootBean.getAccount(), rootBean.getToken(), new CloudICallBack() {

					@Override
					public void onSuccess2(String response) {
						// The reload's onSuccess2 runs updateMoveUi and refreshAdapters with the
						// cleared flag, which ends move mode on screen.
						moveMode = false;
						loadDirectory(account, token, catalogIds.get(0));
						showToast("移动成功");
						refreshNavigation();
					}

					@Override
					public void onFailure(String msg) {
						moveMode = false;
						updateMoveUi();
						refreshAdapters();
					}
				});
			}
		});
		// Updates the bar at once, before the reload started above returns.
		updateMoveUi();
		refreshAdapters();
	}

	//更新移动文件
	private void updateMoveUi() {
		boolean isCurrent = false;
		if (!StringUtils.isEmpty(currentDirectory)) {
			currentDirectory.replace(rootCatalogId + "/", "");
			if (currentDirectory.contains(moveSourceId)) {
				isCurrent = true;
			}
		}
		if (moveMode) {
			moveFileLayout.setVisibility(View.VISIBLE);
			workAddLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			if (catalogIds.get(0).equals(moveSourceId) || isCurrent
					|| catalogIds.get(0).equals(moveParentId)) {
				moveFileLayout.setBackgroundColor(Color.parseColor("#e1e1e1"));
				moveFileImage.setImageResource(R.drawable.move_file_gray);
				moveText.setTextColor(getResources().getColor(R.color.text_grey));

				moveFileLayout.setClickable(false);
			} else {
				moveFileLayout.setBackgroundResource(R.drawable.top_bg2);
				moveFileImage.setImageResource(R.drawable.move_file);
				moveText.setTextColor(getResources().getColor(R.color.white));
				moveFileLayout.setClickable(true);
			}
		} else {
			moveFileLayout.setVisibility(View.GONE);
			workAddLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Same flow as the on-screen back button, except that with uploads running and the
				// stack emptied it asks before closing. The back key is handled here without
				// calling super.
				if (uploadButtonLayout.getVisibility() == View.VISIBLE) {
					uploadButtonLayout.setVisibility(View.GONE);
					workAddLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.show_layout).setVisibility(View.VISIBLE);
				} else {
					if (catalogIds.isEmpty()) {
						if (uploading) {
							confirmExit();
							return false;
						} else {
							finish();
						}
					} else {
						catalogIds.remove(0);
						pathNames.remove(0);
					}
					if (catalogIds.isEmpty()) {
						if (uploading) {
							confirmExit();
							return false;
						} else {
							finish();
						}
					} else {
						if (uploading) {
							AlertDialog customDialogDelay = new MyAlertDialog.Builder(CloudDiskActivity.this)
									.setMessage("文件正在上传，请等待上传完成之后再进行操作！")
									.setPositiveButton("确认", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create();
							customDialogDelay.setCanceledOnTouchOutside(true);
							customDialogDelay.setCancelable(true);
							customDialogDelay.show();
						} else {
							loadDirectory(rootBean.getAccount(), rootBean.getToken(), catalogIds.get(0));
							titleText.setText(pathNames.get(0));
						}
					}
				}
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Reacts to cloudSend codes on this activity's action: 1008 reloads the folder saved under
	 * parentCatalogId, 1010 also clears the uploading flags, and 1009 rebuilds an entry from the
	 * serialized "DirectoryInfo" extra and starts moving it.
	 */
	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int intExtra = intent.getIntExtra("cloudSend", -1);
			if (intExtra == 1008) {
				loadDirectory(account, token, SPUtils.getString3(ctx, "parentCatalogId"));
			} else if (intExtra == 1010) {
				loadDirectory(account, token, SPUtils.getString3(ctx, "parentCatalogId"));
				uploading = false;
				diskUtil.setLoading(false);
			} else if (intExtra == 1009) {
				String stringExtra = intent.getStringExtra("DirectoryInfo");
				CloudDiskInfo info = new CloudDiskInfo();
				if (StringUtils.isNotEmpty(stringExtra)) {
					info.deserialize(stringExtra);
				}
				DirectoryInfo uploadBean = new DirectoryInfo();
				// setType is called twice; the content type set on the later call is the value
				// kept.
				uploadBean.setType(info.getType());
				uploadBean.setContentName(info.getContentName());
				uploadBean.setContentId(info.getContentId());
				uploadBean.setFilePath(info.getFilePath());
				uploadBean.setType(info.getContentType());
				uploadBean.setCatalogName(info.getName());
				uploadBean.setPresentUrl(info.getPresentUrl());
				uploadBean.setCatalogId(info.getCatalogId());
				uploadBean.setContentParentId(info.getContentParentId());
				moveItem(uploadBean);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
	}

	/**
	 * Returns "" for null or empty input and the input otherwise.
	 */
	private String emptyIfNull(String str) {
		if (str == null || str.length() <= 0) {
			str = "";
		}
		return str;
	}

	/**
	 * Despite the name, shows a dismissable dialog asking the user to wait for the upload to
	 * finish.
	 */
	private void showUploadingToast() {
		AlertDialog customDialogDelay = new MyAlertDialog.Builder(CloudDiskActivity.this)
				.setMessage("文件正在上传，请等待上传完成之后再进行操作！")
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
		customDialogDelay.setCanceledOnTouchOutside(true);
		customDialogDelay.setCancelable(true);
		customDialogDelay.show();
	}

	/**
	 * Asks whether to close while uploads are running and finishes the activity only when the user
	 * confirms.
	 */
	private void confirmExit() {
		AlertDialog customDialogDelay = new MyAlertDialog.Builder(CloudDiskActivity.this)
				.setMessage("文件正在上传，确认要关闭页面么！")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				})
				.create();
		customDialogDelay.setCanceledOnTouchOutside(true);
		customDialogDelay.setCancelable(true);
		customDialogDelay.show();
	}
}
