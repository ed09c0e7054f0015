/*
 * Lists business-info items fetched from the server, with pull-to-refresh and a footer that loads
 * more. The "flag" extra chooses between a plain layout and one with a title bar. findCircleAsync
 * posts the member id and the count of items already held, then parses the "BusinessInfos" array.
 * It sends a status Message to the load handler, which updates footer text and toasts, and returns
 * the list to onPostExecute, which fills the adapter or shows the retry button. A tag on the list
 * view records the footer state, and onScrollStateChanged reads it to start the next fetch.
 * notifyDataChanged marks the items read and sends broadcasts on resume and on exit.
 */
package com.calnolor.jttxl.ui.setting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.adapter.MeCustomerManager.BusinessInfoListAdapter;
import com.calnolor.jttxl.entity.BusinessInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.URLClientUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.util.ParseJSONTools;
import com.calnolor.jttxl.view.workCircleListView.NewDataToast;
import com.calnolor.jttxl.view.workCircleListView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessInfoActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener {

	private PullToRefreshListView listView;
	private BusinessInfoListAdapter adapter;
	private RelativeLayout loadLayout;
	private Button retryButton;
	private String userAccount;
	private String resultMsg;
	private int resultCode;
	/**
	 * Buffer that every fetch fills. It is cleared only when the response carries a non-empty
	 * array, so an empty response leaves the previous contents in place.
	 */
	private ArrayList<BusinessInfo> fetchedInfos = new ArrayList<BusinessInfo>();
	/**
	 * Replaced after each fetch by a copy of fetchedInfos. It backs the adapter and item clicks,
	 * and its size is sent as currentCount.
	 */
	private ArrayList<BusinessInfo> infos = new ArrayList<BusinessInfo>();
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Set only by onRefresh and cleared in onPostExecute for type 2. It stops overlapping
	 * refreshes and blocks load-more while a refresh runs.
	 */
	private boolean loading = false;
	private Handler handler;
	/**
	 * Assigned only here, so the handler's "0"/"2" check always passes.
	 */
	private String pageState = "0";
	/**
	 * Starts at 1 and is increased by each load-more. When a fetch for type 1 or 3 comes back
	 * empty, the retry button and toast appear only while this is still 1.
	 */
	private int pageIndex = 1;
	private ACache cache;
	private BusinessInfo currentInfo;
	/**
	 * From the intent: 0 selects the plain layout and 1 the layout with a title bar, whose buttons
	 * initViews and bindEvents wire up.
	 */
	private int flag = 0;
	public int screenWidth = 480;
	
	private Button leftButton;
	private Button rightButton;
	public TextView titleText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		readFlag();
		if(flag == 0){
			setContentView(R.layout.businessinfo);
		}else if(1 == flag){
			setContentView(R.layout.businessinfo_title);
		}

		cache = ACache.get(this);
		initViews();
		bindEvents();
		// Must follow initViews, because the handler captures the list and footer views that
		// initViews finds.
		loadData();
	}

	private void readFlag() {
		Intent i = getIntent();
		if(i != null){
			flag = i.getIntExtra("flag", 0);
		}
	}

	public void initViews() {
		if(1 == flag){
			leftButton =(Button) findViewById(R.id.a_topbar_left_btn);
			rightButton =(Button) findViewById(R.id.a_topbar_right_btn);
			rightButton.setVisibility(View.INVISIBLE);
			titleText = (TextView) findViewById(R.id.a_topbar_title_text);
			titleText.setText("最新活动");
		}
		retryButton = (Button) findViewById(R.id.retry_btn);
		loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
		listView = (PullToRefreshListView) findViewById(R.id.businessInfoListView);

		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footerView);
	}

	private void bindEvents() {
		retryButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);
		if (1 == flag){
			leftButton.setOnClickListener(this);
		}
	}

	private void loadData() {
		// adapter is captured with its current value. On this first call that value is null,
		// because refreshAdapter creates the adapter later. A pageSize of 100000 is the threshold
		// the handler compares the update count against.
		handler = createLoadHandler(listView, adapter, footerMoreText,
				footerProgress, 100000);
		startFindCircle(handler, 1);
	}

	/**
	 * msg.what is -2 for no network, -1 for an exception, or the server's updateCount when it is 0
	 * or more. arg1 carries the request type. The list view's tag holds the footer state: 1 for
	 * more available, 2 for loading, 3 for full, 4 for empty.
	 */
	private Handler createLoadHandler(final PullToRefreshListView listView,
			final BaseAdapter adapter, final TextView footerMoreText,
			final ProgressBar footerProgress, final int pageSize) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == -2) {
					Toast.makeText(BusinessInfoActivity.this, "当前网络不可用，请恢复网络后重试！",
							1500).show();
				} else if (msg.what >= 0) {
					showNewDataToast(msg.what, msg.obj, msg.arg1);
					if ("2".equals(pageState)
							|| "0".equals(pageState)) {
						// Example: an updateCount of 20 is below 100000, so the tag becomes 3 and
						// the footer shows "load full". Only a count of exactly 100000 sets the
						// tag back to 1.
						if (msg.what < pageSize) {
							// 没有下一页
							listView.setTag(3);
							footerMoreText.setText(R.string.load_full);
						} else if (msg.what == pageSize) {
							listView.setTag(1);
							footerMoreText.setText(R.string.load_more);
						}
					}
				} else if (msg.what == -1) {
					// 有异常--显示加载出错
					listView.setTag(1);
					footerMoreText.setText(R.string.load_error);
				}

				if (adapter != null) {
					if (adapter.getCount() == 0) {
						listView.setTag(4);
						footerMoreText.setText(R.string.load_empty);
					}
				}

				// The footer spinner is hidden for every message, including errors.
				footerProgress.setVisibility(View.GONE);

				// Only a pull-to-refresh (type 2) closes the refresh header with a timestamp and
				// scrolls back to the top.
				if (msg.arg1 == 2) {
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());
					listView.setSelection(0);
				}
			}

		};
		return handler;
	}

	/**
	 * Only type 2 shows a toast: the formatted new-data message when count > 0, otherwise the
	 * "none" message. Other types show nothing.
	 */
	private void showNewDataToast(int count, Object toastFormat, int what) {
		switch (what) {
		case 2:
			if (count > 0) {
				NewDataToast.makeText(
						this,
						getString(R.string.new_data_toast_message, count),
						true).show();
			} else {
				NewDataToast.makeText(this,
						getString(R.string.new_data_toast_none), false).show();
			}
			break;
		}
	}

	/**
	 * type 1 is the first load or a retry, 2 is pull-to-refresh, 3 is load-more.
	 */
	private void startFindCircle(Handler handler, int type) {
		new findCircleAsync(handler, type).execute();
	}

	class findCircleAsync extends AsyncTask<Object, ArrayList<BusinessInfo>, ArrayList<BusinessInfo>> {
		Handler handler = null;
		int type = -1;

		public findCircleAsync(Handler handler, int type) {
			this.handler = handler;
			this.type = type;

		}

		@Override
		protected void onPreExecute() {
			// Refresh and load-more keep the list visible. Only type 1 shows the full-screen
			// loading layout.
			if (type == 2 || type == 3) {
				loadLayout.setVisibility(View.GONE);
			} else {
				loadLayout.setVisibility(View.VISIBLE);
			}
			retryButton.setVisibility(View.GONE);

			super.onPreExecute();
		}

		@Override
		protected ArrayList<BusinessInfo> doInBackground(Object... params) {
			Message msg = new Message();
			try {
				// Runs on the worker thread and writes the activity fields userAccount, resultMsg,
				// resultCode and fetchedInfos, which onPostExecute reads later on the main thread.
				userAccount = LoginUtil.getMemberId(ctx);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userAccount", userAccount);
				// Tells the server how many items the client already holds; 10 items are sent as
				// "10".
				paramsMap.put("currentCount", "" + infos.size());
				String url = ACache.get(BusinessInfoActivity.this).getAsString("sysUrl")
						+ Constant.businessInfoUrl;
				String response = URLClientUtil.postForm(paramsMap, url);
				if (response != null) {
					JSONObject json = new JSONObject(response);
					if (json != null) {
						resultMsg = json.getString("resultMsg");
						resultCode = json.getInt("result");
						int updateCount = 0;

						// updateCount is optional; when it is missing, 0 is kept.
						try {
							updateCount = json.getInt("updateCount");
						} catch (Exception e) {

						}
						msg.what = updateCount;
						// getJSONArray throws if the key is absent. The outer catch then sets what
						// to -1 and puts the exception in obj.
						JSONArray jsonArray = json
								.getJSONArray("BusinessInfos");
						if (jsonArray != null && jsonArray.length() > 0) {
							fetchedInfos.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.optJSONObject(i);
								if (obj != null) {
									currentInfo = new BusinessInfo();
									// Each element is mapped reflectively into a BusinessInfo.
									// Non-object entries are skipped.
									currentInfo = (BusinessInfo) ParseJSONTools
											.getInstance().fromJson(null, obj,
													currentInfo.getClass());
									fetchedInfos.add(currentInfo);
								}
							}
						}
					}
				}
				msg.obj = fetchedInfos;
				// The network check runs after the request. With no connection it overrides what
				// with -2, even when data was parsed.
				boolean n = detectNoToast(BusinessInfoActivity.this);
				if (!n) {// 无网络连接
					msg.what = -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			}
			msg.arg1 = this.type;
			// The status message is queued before the task's result is delivered, so the footer
			// update is normally handled ahead of onPostExecute.
			this.handler.sendMessage(msg);
			// ArrayList.clone gives infos its own list, so a later fetchedInfos.clear() does not
			// empty the adapter's data. The elements themselves are shared.
			infos = (ArrayList<BusinessInfo>) fetchedInfos
					.clone();
			return infos;
		}

		@Override
		protected void onPostExecute(ArrayList<BusinessInfo> result) {
			loadLayout.setVisibility(View.GONE);
			if (type == 2) {
				loading = false;
			}
			// resultCode 200 with items refreshes the adapter. An empty result or any other code
			// shows the retry button for refresh, or for other types only on page 1. The toast
			// appears only when detect reports a connection.
			if (200 == resultCode) {
				if (result != null && result.size() > 0) {
					refreshAdapter();
				} else {
					if (type == 2) {
						retryButton.setVisibility(View.VISIBLE);
						if(detect(BusinessInfoActivity.this)){Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
								Toast.LENGTH_SHORT).show();}
					} else {
						if(1 == pageIndex){
							retryButton.setVisibility(View.VISIBLE);
							if(detect(BusinessInfoActivity.this)){Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
									Toast.LENGTH_SHORT).show();}
						}
									
					}

				}
			} else {
				if (type == 2) {
					retryButton.setVisibility(View.VISIBLE);
					if(detect(BusinessInfoActivity.this)){Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
							Toast.LENGTH_SHORT).show();}
				} else {
					if(1 == pageIndex){
						retryButton.setVisibility(View.VISIBLE);
						if(detect(BusinessInfoActivity.this)){Toast.makeText(BusinessInfoActivity.this, "未请求到数据",
								Toast.LENGTH_SHORT).show();}
					}
			     }
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The first call creates and attaches the adapter, and later calls swap the list in. An empty
	 * infos does nothing, so the old rows stay on screen.
	 */
	private void refreshAdapter() {
		if (infos != null && infos.size() > 0) {
			if (adapter == null) {
				adapter = new BusinessInfoListAdapter(
						BusinessInfoActivity.this, infos);
				listView.setAdapter(adapter);
			} else {
				adapter.setInfos(infos);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Broadcasts the read state before closing, as the back key does.
		case R.id.a_topbar_left_btn:
			notifyDataChanged();
			finish();
			break;
		case R.id.retry_btn:
			try {
				// Retry reuses the same handler with type 1, so the full-screen loading layout
				// returns.
				startFindCircle(handler, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		listView.onScrollStateChanged(view, scrollState);
		if (!infos.isEmpty()) {
			boolean loadMore = false;
			try {
				// Load-more fires only when the footer is the last visible row. Any exception
				// leaves loadMore false.
				loadMore = view.getPositionForView(footerView) == view
						.getLastVisiblePosition();
			} catch (Exception e) {
			}
			int footerTag = 0;
			try {
				// A null or non-numeric tag throws and is caught, so footerTag stays 0 and no load
				// starts.
				footerTag = Integer.parseInt(listView.getTag().toString());
			} catch (Exception e) {
			}
			if (loadMore && footerTag == 1) {
				if (loading == false) {
					// Tag 2 blocks repeated triggers until the handler sets a new footer state.
					listView.setTag(2);
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageIndex = pageIndex + 1;
					startFindCircle(handler, 3);
				}
			}

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.onScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.businessInfoListView:
			// Row 0 is the pull-to-refresh header, so the item index is position - 1; position 3
			// opens infos.get(2). Footer clicks are ignored.
			if (position != 0 && view != footerView) {
				if (infos != null && infos.size() > 0) {
					Intent intent = new Intent(BusinessInfoActivity.this,
							BusinessInfoDetailActivity.class);
					intent.putExtra("businessInfo", infos.get(position - 1));
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Pulling does nothing while the list is empty or a refresh is running.
		if (infos != null && infos.size() > 0) {
			if (loading == false) {
				loading = true;
				startFindCircle(handler, 2);
			}
		}
	}

	@Override
	protected void onResume() {
		// Each time the screen returns, the items are marked read and the listeners are notified.
		notifyDataChanged();
		super.onResume();
	}
	
	void notifyDataChanged(){
		// Marks the entries read for the current member, then sends three broadcasts with type
		// extras 13, 2 and 22.
		MessageManager.getInstance(this).updateListRead("4","1",LoginUtil.getCurrentMemberId());
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 13);
		sendBroadcast(intent);
		
		Intent intentV = new Intent("ME_REFRESH_BROADCAST");
		intentV.putExtra("type", 2);
		sendBroadcast(intentV);
		
		intent = new Intent("com.calnolor.jttxl.V1");
		intent.putExtra("type", 22);
		sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back notifies listeners and finishes. Every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			notifyDataChanged();
			finish();
		}
		return false;
	}
}
