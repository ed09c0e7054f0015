/*
 * Shows the tasks the current user has sent as a pull-to-refresh list, fetched page by page from
 * the server by the GetSendTask background task. onCreate registers a receiver for two task
 * broadcasts, sets up the list and its footer, shows a loading dialog and starts the first fetch.
 * Pull-to-refresh, those broadcasts and an OK result from the detail screen all call onRefresh,
 * which restarts at page one. GetSendTask parses the response into taskList and calls updateList,
 * which sets the footer text and loadState. A null or offline response goes to
 * restoreAfterFailedLoad instead. Tapping a row opens its detail screen, and long-pressing offers
 * a receipt view.
 */
package com.calnolor.jttxl.ui.im.work;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.adapter.SendTaskAdapter;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.ui.other.PullToRefreshListView;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.ParseJSONTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySendTaskActivity extends BaseTaskActivity implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	// 我发送的任务
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	// 当前页下标
	private int pageIndex = 1;
	// 每页加载数量
	private int pageSize = 100;
	// 是否刷新
	private boolean refreshing = false;
	// 下拉刷新控件
	private PullToRefreshListView listView;
	// 我的任务中的任务列表的item对应的数据适配器
	private SendTaskAdapter adapter;
	/**
	 * This footer stays attached for the whole list and serves two purposes: it shows the load
	 * status text, and reaching it while scrolling triggers the next page.
	 */
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Set in updateList. Only the value 1 lets a scroll to the footer fetch another page, so 3 (a
	 * short page) and 4 (an empty list) stop paging.
	 */
	private int loadState;
	/**
	 * Keeps the "all loaded" toast from appearing on the first response.
	 */
	private boolean firstLoad = true;

	/**
	 * Attached only while taskList is empty, and removed at the start of each updateList so no
	 * more than one is present.
	 */
	private View emptyFooter;
	private ACache cache;

	private LoadingDialog loadingDialog;

	// 监听消息刷新
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The same reload as pull-to-refresh, triggered by new_task_action or end_task_action.
			onRefresh();
		}
	};
	// 刷新消息广播的 intentFilter
	private IntentFilter refreshFilter = new IntentFilter();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_send_task);
		refreshFilter.addAction("new_task_action");
		refreshFilter.addAction("end_task_action");
		// Unregistered in onDestroy.
		registerReceiver(refreshReceiver, refreshFilter);
		// 初始化
		initFields();
		// 初始化列表
		initListView();
		// 加载动画
		loadingDialog.show();
		// 发起异步请求获取我发送的任务列表
		new GetSendTask().execute();
	}

	// 弹出菜单时为 false，防止重复响应
	boolean itemActionEnabled = true;

	/**
	 * 初始化我的任务-列表
	 */
	private void initListView() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1,
				null);
		footerMoreText = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(footerView);
		// 设置列表项被点击响应事件
		listView.setOnItemClickListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						MySendTaskActivity.this);
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// Uses the row id as an index into taskList. A negative id passes the bounds check
				// below, but taskList.get then throws, and the catch returns without showing a
				// dialog.
				final int position = (int) info.id;
				// The dialog is built only when the list has entries.
				if (taskList == null || taskList.size() > 0) {
					if (position < taskList.size()) {
						try {
							builder.setTitle(taskList.get(position).getTitle());
						} catch (Exception e) {
							return;
						}

						String str = "查看回执";
						// The label has no ';', so the dialog offers a single choice, which opens
						// ReplySituationActivity for the pressed task.
						String[] s = str.split(";");
						builder.setItems(s,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intentSub = new Intent();
										intentSub.setClass(
												MySendTaskActivity.this,
												ReplySituationActivity.class);
										intentSub.putExtra("TaskInfo",
												(Serializable) taskList
														.get(position));
										itemActionEnabled = true;
										startActivity(intentSub);
									}
								});

						AlertDialog dialog = builder.create();
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								itemActionEnabled = true;
							}
						});
						dialog.show();
						// Blocks onItemClick while the dialog is up. Choosing the item or
						// cancelling the dialog re-enables it.
						itemActionEnabled = false;
					}
				}
			}
		});
		// 刷新事件回调
		listView.setOnRefreshListener(this); // 滚动事件回调
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Passed on so the list's own pull-to-refresh handling still receives scroll
				// events.
				listView.onScrollStateChanged(view, scrollState);
				if (taskList.size() == 0) {
					return;
				}

				boolean loadMore = false;
				try {
					// True when the footer is the last visible row. If the call throws, the value
					// stays false.
					loadMore = (view.getPositionForView(footerView) == view
							.getLastVisiblePosition());
				} catch (Exception e) {
				}

				// 滚动到底部且还有更多数据时加载下一页
				if (footerProgress.getVisibility() == View.GONE && loadMore
						&& loadState == 1) {
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					// Incremented before execute because doInBackground reads pageIndex. The
					// progress bar stays visible until the response arrives, which blocks a second
					// request.
					pageIndex++;
					new GetSendTask().execute();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu choices go through the dialog built in initListView, so this only defers to
		// the superclass.
		item.getItemId();
		return super.onContextItemSelected(item);
	}

	private void initFields() {
		// 初始化加载动画
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		cache = ACache.get(this);
		// listView is found here, so initFields must run before initListView.
		listView = (PullToRefreshListView) findViewById(R.id.my_send_task_lv);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 is the refresh header, so position - 1 indexes taskList. For example, tapping the
		// first task gives position 1 and taskList.get(0).
		if (position - 1 < taskList.size() && position > 0 && itemActionEnabled) {
			if (position - 1 < 0) {
				return;
			}
			Intent intentSub = new Intent(this, TaskDetail1Activity.class);
			intentSub.putExtra("TaskInfo", taskList.get(position - 1));
			// Request code 1 is matched in onActivityResult, where RESULT_OK triggers a refresh.
			startActivityForResult(intentSub, 1);
			itemActionEnabled = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新 listView
	 */
	private void updateList() {
		if (emptyFooter != null)
			listView.removeFooterView(emptyFooter);
		if (taskList.size() == 0) {
			emptyFooter = LayoutInflater.from(this).inflate(
					R.layout.listview_footer, null);
			TextView textView = (TextView) emptyFooter
					.findViewById(R.id.listview_foot_more);
			textView.setText("你还没创建新任务");
			listView.addFooterView(emptyFooter);
			footerMoreText.setVisibility(View.GONE);
		} else {
			// Hidden once any task exists. Nothing here shows it again.
			findViewById(R.id.send_task_flag_tv).setVisibility(View.GONE);
			if (emptyFooter != null)
				listView.removeFooterView(emptyFooter);
			footerMoreText.setVisibility(View.VISIBLE);
		}
		// A refresh replaces the adapter. A page load only notifies the existing one, which holds
		// the same taskList.
		if (adapter != null && !refreshing) {
			adapter.notifyDataSetChanged();
		} else {
			adapter = new SendTaskAdapter(this, taskList);
			listView.setAdapter(adapter);
		}
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
				+ new Date().toLocaleString());
		
		// With pageSize 100 and pageIndex 2, 150 tasks give 150 < 200, so loadState becomes 3 and
		// paging stops, while exactly 200 gives loadState 1 and the next scroll fetches page 3.
		// Above 200 no branch matches, and loadState keeps its earlier value.
		if(taskList.size() == 0){
			loadState = 4;
			footerMoreText.setText(R.string.load_empty);
		}else if (taskList.size() < pageSize * pageIndex) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerMoreText.setText(R.string.load_full);

		} else if (taskList.size() == pageSize * pageIndex) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerMoreText.setText(R.string.load_more);
		}
		// Hiding the progress bar is what lets a later scroll start another page.
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Setting refreshing makes onPostExecute clear taskList and updateList build a new
		// adapter. A fetch already in flight is not cancelled.
		pageIndex = 1;
		refreshing = true;
		// 重新请求我发送的任务列表
		new GetSendTask().execute();
	}

	/**
	 * Undoes the state that a failed fetch left behind. A refresh just ends the pull animation,
	 * while a failed page load steps pageIndex back so the next scroll retries the same page.
	 */
	private void restoreAfterFailedLoad() {
		if (refreshing) {
			refreshing = false;
			listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
		} else if (footerProgress.getVisibility() == View.VISIBLE && pageIndex > 1) {
			pageIndex--;
			footerMoreText.setText(R.string.load_more);
		}
		footerProgress.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}

	/**
	 * 获取我发送的任务
	 * 
	 */
	class GetSendTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
			intent.putExtra("WORK_TYPE", 1002);
			intent.putExtra("IS_SHOW", false);
			sendBroadcast(intent);
			HashMap<String, String> params_map = new HashMap<String, String>();
			// fromId, status, pageIndex , pageSize
			params_map.put("fromUserId", LoginUtil.getUserId());
			params_map.put("status", "0");
			// pageIndex is read when the background work runs, not when the task is created.
			params_map.put("pageIndex", pageIndex + "");
			params_map.put("pageSize", pageSize + "");
			// onPostExecute treats a null result and the string "offline" as failures. Anything
			// else is parsed as JSON.
			String result = HttpUtil.getInstance().postSafely(
					params_map, "1502");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Views are touched only while the activity check passes.
			if (isActivityAlive(MySendTaskActivity.this)) {
				if (result == null) {
					Toast.makeText(MySendTaskActivity.this, "访问网络异常",
							Toast.LENGTH_SHORT).show();
					restoreAfterFailedLoad();
				} else if (result.equals("offline")) {
					handleOffline((Context) MySendTaskActivity.this);
					restoreAfterFailedLoad();
				} else {
					// Only a refresh clears the list. Page loads append to it.
					if (refreshing) {
						taskList.clear();
					}
					JSONArray array;
					try {
						JSONObject obj = new JSONObject(result);
						array = obj.getJSONArray("sendTaskList");
						for (int i = 0; i < array.length(); i++) {
							JSONObject jobarray = array.getJSONObject(i);
							TaskInfo task = (TaskInfo) ParseJSONTools.getInstance().fromJson(
									"", jobarray, TaskInfo.class);
							task.setListType("0");
							task.setSubject("0");
							// Each task is inserted at index 0, so the order within the array is
							// reversed and a later page lands ahead of earlier ones.
							taskList.add(0, task);
						}
						//初始数据显示提醒
						if ((taskList.size() % (pageSize * pageIndex)) != 0
								|| taskList.size() == 0) {
							if (!firstLoad) {
								Toast.makeText(MySendTaskActivity.this, "数据已加载完毕",
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// A parse error is only logged. The flags are still reset, and updateList
						// runs with whatever tasks were added.
						e.printStackTrace();
					}
					firstLoad = false;
					refreshing = false;
					// 更新列表
					updateList();
				}
			}
		}
	}

}
