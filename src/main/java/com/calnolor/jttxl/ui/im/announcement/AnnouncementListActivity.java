/*
 * Shows a paged, searchable list of announcements with pull-to-refresh and load-more-on-scroll,
 * fetched by a background request and drawn through an adapter. Each load runs a findCircleAsync
 * task with an action code: 1 for a first load, search or retry, 2 for pull-to-refresh, 3 for the
 * next page. The task parses the response into its own list and posts the item count to a Handler,
 * which sets the footer text and a numeric list tag. It then merges the items into the shared
 * list, and onPostExecute copies that list into cloneList for the adapter. The list tag gates
 * later loads: only tag 1 lets a scroll to the end request another page.
 */
package com.calnolor.jttxl.ui.im.announcement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.WebLibraryInit;
import com.calnolor.jttxl.ui.im.announcement.util.GGUtil;
import com.calnolor.jttxl.ui.im.util.PullToRefreshListView;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkUtil;
import com.calnolor.jttxl.util.AllUtil;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class AnnouncementListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	private String userAccount;
	private AnnouncementListAdapter adapter;
	private AnnounceInfoVo businessInfo;
	private PullToRefreshListView lvNews;
	private View lvNews_footer;
	private TextView lvNews_foot_more;
	private ProgressBar lvNews_foot_progress;
	private Handler lvNewsHandler;
	/**
	 * Accumulated items across pages, filled by the background task; the adapter and click
	 * handling only read cloneList, a copy taken in fillToAdapter.
	 */
	private ArrayList<AnnounceInfoVo> list = new ArrayList<AnnounceInfoVo>();
	private ArrayList<AnnounceInfoVo> cloneList = new ArrayList<AnnounceInfoVo>();
	/**
	 * True while a pull-to-refresh load runs, so that onRefresh and scroll paging don't start a
	 * second one; reset in onPostExecute for action 2.
	 */
	private boolean refresh = false;
	/**
	 * Set by the background task to "0", "1" or "2" for actions 1, 2 and 3, and read by the
	 * handler when it sets the footer.
	 */
	private String refreshFlag = "0";
	final int pageSize = 10;// 每页数量
	/**
	 * 1-based page sent as pageIndex; a search, retry or refresh resets it to 1, a scroll load
	 * adds one, and a failed scroll load subtracts it again.
	 */
	private int pageIndex = 1;
	protected InputMethodManager imm;
	private TextView search_texts;
	private RelativeLayout loadLayout;
	private TextView tv_noresult;
	private LinearLayout queryBtn;// 右键——刷新
	private Button commendRetryBtn;// 重试按钮
	public TextView titleTv;// 标题
	private String JSHStatusMsg;
	/**
	 * response_code of the latest request; it is cleared before each request, so a failed or
	 * unparsable response leaves it blank and onPostExecute takes its failure branch.
	 */
	private String JSHStatus = "";
	private int flag = 0;
	public int screen_width = 480;
	private ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Views must be bound in initviewcontrol before setListener attaches to them and before
		// the first load uses the footer and loading layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.announcement_list);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取dm，参数一个是宽度一个是高度。单位都是像素
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_width = dm.widthPixels;
		cache = ACache.getInstance(this);
		// 初始化控件
		initviewcontrol();

		// 设置监听
		setListener();

		// 初始化列表数据
		initFrameListViewData();

		// 异步更新缓存
		updateGGList();
	}

	/**
	 * 更新缓存当中的公告数据
	 */
	void updateGGList() {
		// Runs GGUtil.deleteMoreGG off the UI thread; any exception is ignored, so a failure never
		// affects the list.
		AsyncTask<String, Integer, Void> task = new AsyncTask<String, Integer, Void>() {
			@Override
			protected Void doInBackground(String... params) {
				try {
					// 删除缓存以外的公告
					GGUtil.deleteMoreGG();
				} catch (Exception e) {
				}
				return null;
			}
		}.execute();
	}

	public void initviewcontrol() {
		// 右键刷新按钮
		queryBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		// The refresh button, the title and the retry button each depend on isPackageSignAlt,
		// checked separately each time.
		if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
			queryBtn.setVisibility(View.VISIBLE);
			queryBtn.setOnClickListener(this);
			((TextView) findViewById(R.id.ll_upadte_tv)).setText("刷新");
		} else {
			queryBtn.setVisibility(View.INVISIBLE);
		}

		// 标题
		titleTv = (TextView) findViewById(R.id.a_topbar_title_text);
		titleTv.setText("公告通知");

		if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
			titleTv.setText("校园公告");
		}
		titleTv.setTextSize(18.75f);
		// 文本框
		search_texts = (TextView) findViewById(R.id.search_texts);
		// 空
		tv_noresult = (TextView) findViewById(R.id.tv_noresult);
		// 空状态刷新按钮
		commendRetryBtn = (Button) findViewById(R.id.retry_btn);
		if (VWeChatApplication.getInstance().isPackageSignAlt(this)) {
			commendRetryBtn.setVisibility(View.GONE);
		}
		// 加载布局
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		// 公告列表
		lvNews = ((PullToRefreshListView) findViewById(R.id.announcementListView));
		// 列表尾布局
		lvNews_footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		lvNews_foot_more = ((TextView) lvNews_footer.findViewById(R.id.listview_foot_more));
		lvNews_foot_progress = ((ProgressBar) lvNews_footer.findViewById(R.id.listview_foot_progress));
		// The footer is added as a selectable item; onScrollStateChanged finds its position to
		// detect the end of the list, and onItemClick skips it.
		lvNews.addFooterView(lvNews_footer, null, true);
		lvNews.setFooterDividersEnabled(false);// 列表是否存在最后条目分隔线
		lvNews.setHeaderDividersEnabled(false);// 列表是否存在头条目分隔线
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		search_texts.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int action, KeyEvent event) {
				// Only the search action starts a query: it hides the keyboard, drops loaded items
				// and reloads page 1 with action 1 using the current text.
				if (action == EditorInfo.IME_ACTION_SEARCH) {
					imm.hideSoftInputFromWindow(search_texts.getWindowToken(), 0);
					list.clear();
					pageIndex = 1;
					loadLvNewsData(lvNewsHandler, 1);
					return true;
				}
				return false;
			}
		});
		// 重试按钮
		commendRetryBtn.setOnClickListener(this);
		lvNews.setOnItemClickListener(this);
		lvNews.setOnScrollListener(this);
		lvNews.setOnRefreshListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
	}

	/**
	 * 初始化列表数据
	 */
	private void initFrameListViewData() {
		// The adapter passed here is the field's value at this call, which the handler keeps for
		// its empty check; the page size of 10 matches the pageSize sent in the request.
		lvNewsHandler =
				getLvHandler(this.lvNews, this.adapter, this.lvNews_foot_more, this.lvNews_foot_progress, 10);
		loadLvNewsData(lvNewsHandler, 1);
	}

	/**
	 * 多线程更新UI
	 */
	private Handler getLvHandler(
			final PullToRefreshListView lv,
			final BaseAdapter adapter,
			final TextView more,
			final ProgressBar progress,
			final int pageSize) {
		return new Handler() {
			@SuppressLint("WrongConstant")
			@SuppressWarnings("deprecation")
			public void handleMessage(Message msg) {
				// msg.what is -2 for no network, -1 for an exception, or else the number of items
				// received; msg.arg1 carries the action code.
				if (msg.what == -2) {
					Toast.makeText(AnnouncementListActivity.this, "当前网络不可用，请恢复网络后重试！", 1500).show();
					lv.setTag(1);
					more.setText(R.string.load_error);
				} else if (msg.what >= 0) {// 成功回传的数据条数
					handleLvData(msg.what, msg.obj, msg.arg1);

					// The footer text is updated for a first load ("0"), a pull-to-refresh ("1") or
					// a next-page load ("2").
					if ("2".equals(refreshFlag) || "0".equals(refreshFlag) || "1".equals(refreshFlag)) {// 首次加载或者加载更多的时候进入
						// Example with page size 10: 0 items gives tag 4 and the empty text, 7
						// gives tag 3 and the full text, and 10 gives tag 1, which allows the next
						// scroll load.
						if (msg.what == 0) {
							lv.setTag(4);
							more.setText(R.string.load_empty);
						} else if (msg.what < pageSize) {
							lv.setTag(3);
							more.setText(R.string.load_full);
						} else if (msg.what == pageSize) {
							lv.setTag(1);
							more.setText(R.string.load_more);
						}
					}
				} else if (msg.what == -1) {
					// Tag 1 after an error lets the user trigger another scroll load.
					lv.setTag(1);// 设置下拉刷新和关闭，也就是有数据的前提下，如有有异常，使之可继续刷新
					more.setText(R.string.load_error);
				}
				if (adapter != null && adapter.getCount() == 0) {
					lv.setTag(4);
					more.setText(R.string.load_empty);
				}
				progress.setVisibility(View.GONE);
				// Only a pull-to-refresh load (action 2) closes the refresh header, with the
				// update time, and scrolls back to the top.
				if (msg.arg1 == 2) {
					lv.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
					lv.setSelection(0);
				}
			}
		};
	}

	/**
	 * 多线程更新选项
	 * 
	 * @param what
	 *            数量
	 * @param obj
	 *            数据
	 * @param action
	 *            动作
	 */
	private void handleLvData(int what, Object obj, int action) {
		// Both cases do nothing, so the handler's footer logic is the only effect of a message.
		switch (action) {
		case 1:
			break;

		default:
			break;
		}
	}

	/**
	 * 异步事件
	 * 
	 * @param handler
	 * @param action
	 *            动作
	 */
	private void loadLvNewsData(Handler handler, int action) {
		findCircleAsync task = new findCircleAsync(handler, action);
		task.execute();
	}

	/**
	 * 适配器
	 * 
	 */
	private void fillToAdapter(boolean load_status) {
		// 设置列表选项是否显示
		lvNews_footer.setVisibility(mNoData ? View.GONE : View.VISIBLE);

		cloneList.clear();
		// ArrayList.clone makes a shallow copy, so the adapter holds its own list object while
		// sharing the item objects with list.
		cloneList = (ArrayList) list.clone();

		// With no items the adapter is left unchanged, so previously shown rows stay until a
		// non-empty result or the failure branch clears them.
		if (cloneList != null && cloneList.size() > 0) {
			if (adapter == null) {
				adapter = new AnnouncementListAdapter(this, cloneList, load_status);
				lvNews.setAdapter(adapter);
			} else {
				adapter.setInterestCircleInfoList(cloneList, load_status);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 事件点击
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			imm.hideSoftInputFromWindow(search_texts.getWindowToken(), 0);
			finish();
			break;
		case R.id.a_topbar_right_btn:
			try {
				// Refresh and retry both restart at page 1 with action 1, which replaces list
				// instead of appending to it.
				pageIndex = 1;
				loadLvNewsData(lvNewsHandler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.retry_btn:
			try {
				pageIndex = 1;
				loadLvNewsData(lvNewsHandler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * 滚动状态改变时，滚动到列表底部则加载下一页
	 * 
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvNews.onScrollStateChanged(view, scrollState);// 下拉刷新监听
		if (!cloneList.isEmpty()) {
			boolean scrollEnd = false;
			try {
				// The end is reached when the footer's position equals the last visible position;
				// if the lookup throws, scrollEnd stays false and no page is loaded.
				scrollEnd = view.getPositionForView(lvNews_footer) == view.getLastVisiblePosition();
			} catch (Exception e) {
			}
			int tag = 0;
			try {
				// A missing or non-numeric tag leaves 0, which blocks paging.
				tag = Integer.parseInt(lvNews.getTag().toString());
			} catch (Exception e) {
			}
			if (scrollEnd && tag == 1 && !refresh) {
				// 刷新中
				lvNews.setTag(2);
				lvNews_foot_more.setText(R.string.load_ing);
				lvNews_foot_progress.setVisibility(View.VISIBLE);
				pageIndex++;// 加载的页数
				loadLvNewsData(lvNewsHandler, 3);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
	 *      android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long priceid) {
		switch (parent.getId()) {
		case R.id.announcementListView:
			// Position 0 is skipped and list positions are offset by one, so position 1 opens
			// cloneList index 0.
			if (position != 0) {
				if (view != lvNews_footer && cloneList != null && cloneList.size() > 0) {
					WebLibraryInit.getInstance();
					AnnounceInfoVo new_businessInfo = cloneList.get(position - 1);
					if (new_businessInfo.getId() != null) {
						Intent intent = new Intent(AnnouncementListActivity.this, BulletinDetailBrowserActivity.class);
						// The detail file name is built from id and version, e.g. id 12 with
						// version 3 gives "12_3.html".
						String fileName = new_businessInfo.getId() + "_" + new_businessInfo.getVersion() + ".html";
						intent.putExtra("id", new_businessInfo.getId());
						intent.putExtra("fileName", fileName);
						intent.putExtra("app_name", "公告详情");
						startActivity(intent);
					}
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 下拉刷新操作
	 */
	@Override
	public void onRefresh() {
		// isRefresh, once set, makes later empty results show the "no announcements" toast.
		isRefresh = true;
		lvNews_footer.setVisibility(mNoData ? View.GONE : View.VISIBLE);
		mNoData = false;
		// A refresh starts only when items are already shown and no refresh is running; with an
		// empty list nothing is requested.
		if (cloneList != null && cloneList.size() > 0) {
			if (!refresh) {
				refresh = true;
				loadLvNewsData(lvNewsHandler, 2);
			}
		}
	}

	private boolean mNoData = false;

	private boolean isRefresh = false;

	/**
	 * 异步工作
	 * 
	 */
	class findCircleAsync extends AsyncTask<Object, Integer, ArrayList<AnnounceInfoVo>> {
		Handler handler = null;
		int action = -1;

		public findCircleAsync(Handler handler, int action) {
			this.handler = handler;
			this.action = action;
		}

		/**
		 * （非 Javadoc）
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// Actions 1 show the full-screen loading layout; refresh and paging keep the list
			// visible and use their own indicators.
			if (action != 2 && action != 3) {
				loadLayout.setVisibility(View.VISIBLE);
			} else {
				loadLayout.setVisibility(View.GONE);
			}
			commendRetryBtn.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<AnnounceInfoVo> doInBackground(Object... args) {
			Message msg = new Message();
			JSHStatus = "";
			ArrayList<AnnounceInfoVo> list = new ArrayList<AnnounceInfoVo>();
			try {
				// 搜索内容
				String contentStr = search_texts.getText().toString();
				// The search text is sent as content; an empty box still runs the query.
				contentStr = StringUtils.defaultIfEmpty("" + contentStr);

				if (action == 2) {
					refreshFlag = "1";
					pageIndex = 1;
					// A refresh restarts at page 1 and drops accumulated items before the request,
					// so the merge after it rebuilds the list from scratch.
					AnnouncementListActivity.this.list.clear();
				} else if (action == 3) {
					refreshFlag = "2";
				} else {
					refreshFlag = "0";
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("userName", LoginUtil.getMemberId(AnnouncementListActivity.this)); // 登录名
				params.put("content", contentStr); // 要搜索的内容
				params.put("pageIndex", "" + pageIndex); // 当前页数
				params.put("pageSize", "10"); // 每页数量

				String result = HttpUtil.getInstance().requestAes(params, "2001");
				if (result != null) {
					JSONObject jo = JSON.parseObject(result);
					if (jo != null) {
						// Status and description are read from the response before
						// decryptResponse, while the item list is read from the object it returns.
						JSHStatusMsg = jo.getString("response_desc");
						JSHStatus = jo.getString("response_code");
						jo = AllUtil.decryptResponse(AnnouncementListActivity.this, jo);
						JSONArray jsonArray = JSON.parseArray(jo.getString("announcementInfoList"));
						// Items are parsed one by one from their JSON text; empty entries are
						// skipped, so the count sent may be less than the array size.
						if (jsonArray != null && jsonArray.size() > 0) {
							list.clear();
							for (int i = 0; i < jsonArray.size(); i++) {
								String info_item = jsonArray.getString(i);

								if (!StringUtils.isEmpty(info_item)) {
									businessInfo = new AnnounceInfoVo();
									businessInfo = JSON.parseObject(info_item, AnnounceInfoVo.class);
									list.add(businessInfo);
								}
							}
						} else {
							// An empty or missing array also clears the shared list, so a later
							// placeholder or merge starts empty.
							AnnouncementListActivity.this.list.clear();
						}
					}
				}
				msg.what = list.size();
				msg.obj = list;
				// A missing network overrides the item count with -2, so the handler shows the
				// network toast even if items were parsed.
				if (!AnnouncementListActivity.this.detectNoToast(AnnouncementListActivity.this)) {// 无网络提示
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			msg.arg1 = action;
			// The message is sent before the items are merged into the shared list; the handler
			// reads only the count and action.
			handler.sendMessage(msg);
			// Action 1 replaces the shared list with this page; refresh and paging append, refresh
			// having cleared it earlier.
			if (action == 1) {
				AnnouncementListActivity.this.list.clear();
				AnnouncementListActivity.this.list.addAll(list);
			} else {
				AnnouncementListActivity.this.list.addAll(list);
			}
			return list;
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@SuppressLint("ResourceType")
		@Override
		protected void onPostExecute(ArrayList<AnnounceInfoVo> result) {
			loadLayout.setVisibility(View.GONE);

			if (action == 2) {
				refresh = false;
			}
			// Items are shown only when response_code equals the literal checked here and the page
			// is not empty.
			if (StringUtils.isNotBlank(JSHStatus) && JSHStatus.equals("0000")) {
				if (result != null && result.size() > 0) {
					fillToAdapter(false);
				} else {
					if (action != 2) {
						// An empty result on a first load (page 1) switches to the placeholder
						// view; an empty later page only leaves the handler's footer text.
						if (1 == pageIndex) {
							if (VWeChatApplication.getInstance()
								.isPackageSignAlt(AnnouncementListActivity.this)) {
								commendRetryBtn.setVisibility(View.GONE);
							} else {
								commendRetryBtn.setVisibility(View.GONE);
							}
							if (detect(AnnouncementListActivity.this)
								&& !VWeChatApplication.getInstance()
									.isPackageSignAlt(AnnouncementListActivity.this)) {
								// One blank AnnounceInfoVo is added so the adapter, in its
								// load_status mode, renders a single row for the empty state
								// instead of no list.
								mNoData = true;
								list.add(new AnnounceInfoVo());

								// 添加一个空条目，以无数据状态显示列表
								fillToAdapter(true);

								if (isRefresh) {
									Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
								}
							} else {
							}
						}
					} else {
						// For refresh, an empty result shows the empty state regardless of
						// pageIndex, which the task has already reset to 1.
						if (VWeChatApplication.getInstance()
							.isPackageSignAlt(AnnouncementListActivity.this)) {
							commendRetryBtn.setVisibility(View.GONE);
						} else {
							commendRetryBtn.setVisibility(View.GONE);
						}
						if (detect(AnnouncementListActivity.this)
							&& !VWeChatApplication.getInstance()
								.isPackageSignAlt(AnnouncementListActivity.this)) {
							mNoData = true;
							list.add(new AnnounceInfoVo());

							// 添加一个空条目，以无数据状态显示列表
							fillToAdapter(true);

							if (isRefresh) {
								Toast.makeText(AnnouncementListActivity.this, "暂无公告", Toast.LENGTH_SHORT).show();
							}
						} else {
						}
					}
				}
			} else {
				if (action != 2) {
					if (1 == pageIndex) {
						// A failed first load shows the retry button and clears the adapter's
						// rows; a "no data received" toast appears only when detect reports a
						// connection.
						commendRetryBtn.setVisibility(View.VISIBLE);// 重试按钮
						if (detect(AnnouncementListActivity.this)) {
							Toast.makeText(AnnouncementListActivity.this, "未请求到数据", Toast.LENGTH_SHORT).show();
						}
						if (adapter != null) {
							adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>(), false);
							adapter.notifyDataSetChanged();
						}
					}
					// A failed scroll load undoes its increment, e.g. page 3 back to 2, so the
					// next scroll requests page 3 again.
					if (action == 3) {
						pageIndex--;
					}
				} else {
					// A failed refresh empties the shown list and offers retry, since the shared
					// list was cleared before the request.
					commendRetryBtn.setVisibility(View.VISIBLE);// 重试按钮
					if (detect(AnnouncementListActivity.this)) {
						Toast.makeText(AnnouncementListActivity.this, "未请求到数据", Toast.LENGTH_SHORT).show();
					}
					if (adapter != null) {
						adapter.setInterestCircleInfoList(new ArrayList<AnnounceInfoVo>(), false);
						adapter.notifyDataSetChanged();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		// onResume, onPause and the back key all call clearWorkWarn with 1004.
		WorkUtil.clearWorkWarn(this, 1004);
		super.onResume();
	}

	/**
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		WorkUtil.clearWorkWarn(this, 1004);
		super.onPause();
	}

	/**
	 * （非 Javadoc）
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys pass through unchanged; back still runs the default behaviour after the
		// clear.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WorkUtil.clearWorkWarn(this, 1004);
		}
		return super.onKeyDown(keyCode, event);
	}

}
