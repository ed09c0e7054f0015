/*
 * Shows the tasks the logged-in user has received as a paged, pull-to-refresh list, filtered by
 * four tabs. GetReciveTask posts the user id, pageIndex, pageSize and an optional hasRead filter,
 * parses the reply into taskList, and calls updateListView to rebuild the footers and set
 * loadState. Scrolling to the footer while loadState is 1 loads the next page, while a refresh, a
 * tab click or switchTab resets pageIndex to 1 and sets reloading so the list is replaced. Tapping
 * an unread task opens its detail and starts ReadTask to mark it read on the server.
 */
package com.calnolor.jttxl.ui.im.work;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.adapter.ReciveTaskAdapter;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;
import com.calnolor.jttxl.ui.other.PullToRefreshListView;
import com.calnolor.jttxl.util.HttpUtil;
import com.calnolor.jttxl.util.ParseJSONTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的任务
 */
public class MyReciveTaskActivity extends BaseTaskActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Backing list shared with the adapter; pages are appended to it, and it is cleared only when
	 * a response arrives while reloading is set.
	 */
	private ArrayList<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private PullToRefreshListView listView;
	private ReciveTaskAdapter adapter;

	private LoadingDialog loadingDialog;
	private int pageSize = 15;
	/**
	 * Together with pageSize this gives the number of rows expected so far; on page 2 that is 15 *
	 * 2 = 30.
	 */
	private int pageIndex = 1;
	/**
	 * Set in updateListView: 1 means a full page came back and more may exist, 3 means the last
	 * page is reached, 4 means empty; only 1 lets scrolling load another page.
	 */
	private int loadState; // 加载状态
	private View footerView;
	private TextView footerMoreText;
	private ProgressBar footerProgress;
	/**
	 * Set from the start of a refresh or tab switch until its response is handled; it makes
	 * handleTaskList clear taskList and updateListView set a new adapter.
	 */
	private boolean reloading = false; // 下拉标志位
	
	/**
	 * Suppresses the "all loaded" toast after the first response.
	 */
	private boolean firstLoad = true; // 是否第一次加载

	private ACache cache;
	
	private View emptyFooter; // 列表为空时的提示
	// 选项卡：下标 0~3，查询参数为下标减 1
	private TextView defaultTab, unreadTab, readTab,doneTab;
	/**
	 * Filled in initViews in the order default, unread, read, done; selectTab uses that order as
	 * its index.
	 */
	private ArrayList<TextView> tabViews = new ArrayList<TextView>(4);
	private boolean menuShowing = false; // 长按菜单是否正在显示
	/**
	 * -1 comes from the default tab and omits hasRead from the request; the other tabs send 0, 1
	 * or 2.
	 */
	private int readFilter = -1; // 查询是否已经阅读的参数
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recive_task);

		// initComponents must run first because initViews uses listView, and bindTabListeners
		// needs the tab views that initViews finds.
		initComponents();
		initViews();
		bindTabListeners();
		loadingDialog.show();
		new GetReciveTask().execute();
	}

	private void bindTabListeners() {
		defaultTab.setOnClickListener(this);
		unreadTab.setOnClickListener(this);
		readTab.setOnClickListener(this);
		doneTab.setOnClickListener(this);
		
	}

	private void initViews() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer1, null);
		footerMoreText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

		listView.addFooterView(footerView);

		listView.setOnRefreshListener(this);
		listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(MyReciveTaskActivity.this);

				// The row id is used directly as the index into taskList; if get throws, the catch
				// returns and no menu is shown.
				final int position = (int) ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
				if (taskList == null || taskList.size() > 0) {
					try {
						builder.setTitle(taskList.get(position).getTitle());
					} catch(Exception e) {
						return;
					}
					// Splitting gives a one-item menu; picking it opens ReplySituationActivity
					// with the pressed task.
					builder.setItems("查看回执".split(";"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							menuShowing = false;
							Intent intent = new Intent();
							intent.setClass(MyReciveTaskActivity.this, ReplySituationActivity.class);
							intent.putExtra("TaskInfo", (Serializable) taskList.get(position));// 任务信息
							
							startActivity(intent);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							menuShowing = false;
						}
					});
					// Set before showing so that onItemClick ignores taps while the dialog is
					// open.
					menuShowing = true;
					dialog.show();
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwards the event to the list's own handler first, since it tracks the pull
				// state, and then does the paging.
				listView.onScrollStateChanged(view, scrollState);
				if (taskList.size() == 0) {
					return;
				}
				boolean scrollEnd = false;
				try {
					// If the footer is not attached, the call can fail; the exception is swallowed
					// and scrollEnd stays false.
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition()) {
						scrollEnd = true;
					}
				} catch(Exception e) {
				}
				// A hidden progress bar means no page request is running, scrollEnd means the
				// footer is visible, and loadState 1 means the last page was full. For example,
				// with 30 rows loaded, pageIndex goes from 2 to 3.
				if (footerProgress.getVisibility() == View.GONE && scrollEnd && loadState == 1) {
					footerMoreText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageIndex++;
					new GetReciveTask().execute();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			}
		});

		defaultTab = (TextView) findViewById(R.id.default_tv_tag);
		unreadTab = (TextView) findViewById(R.id.unread_tv_tag);
		readTab = (TextView) findViewById(R.id.read_tv_tag);
		doneTab = (TextView) findViewById(R.id.done_tv_tag);
		tabViews.add(defaultTab);
		tabViews.add(unreadTab);
		tabViews.add(readTab);
		tabViews.add(doneTab);
	}

	private void initComponents() {
		cache = ACache.get(this);
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "正在努力加载.....");
		listView = (PullToRefreshListView) findViewById(R.id.my_recive_task_lv);

		listView.setOnItemClickListener(this);
	}

	/**
	 * Runs only after a response passes the failure checks; it swaps the empty-list footer,
	 * refreshes the adapter, then derives loadState from the list size.
	 */
	private void updateListView() {
		// 添加或者移除
		if (emptyFooter != null) listView.removeFooterView(emptyFooter);
		if (taskList.size() == 0) {
			// A fresh empty footer is inflated on each call, and the load-more text is hidden
			// while the list is empty.
			emptyFooter = LayoutInflater.from(this).inflate(R.layout.listview_footer, null);
			((TextView) emptyFooter.findViewById(R.id.listview_foot_more)).setText("没有收到新任务");
			listView.addFooterView(emptyFooter);
			footerMoreText.setVisibility(View.GONE);
		} else {
			if (emptyFooter != null) listView.removeFooterView(emptyFooter);
			footerMoreText.setVisibility(View.VISIBLE);
		}

		// 显示列表
		if (adapter == null || reloading) {
			// On the first response or a reload, a new adapter is set with the screen width;
			// otherwise the existing adapter is told about the appended rows.
			int w = getWindowManager().getDefaultDisplay().getWidth();
			adapter = new ReciveTaskAdapter(this, taskList, w);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());

		// With pageSize 15 and pageIndex 2: 0 rows gives 4, 22 rows gives 3, 30 rows gives 1. A
		// size above 30 matches no branch and leaves loadState as it was.
		if (taskList.size() == 0) {
			loadState = 4;
			footerMoreText.setText(R.string.load_empty);
		} else if (taskList.size() < (pageSize * pageIndex)) {
			loadState = 3;
			adapter.notifyDataSetChanged();
			footerMoreText.setText(R.string.load_full);
		} else if (taskList.size() == (pageSize * pageIndex)) {
			loadState = 1;
			adapter.notifyDataSetChanged();
			footerMoreText.setText(R.string.load_more);
		}
		// Hiding the progress bar is what lets the scroll listener request the next page.
		footerProgress.setVisibility(View.GONE);
		if(loadingDialog != null) loadingDialog.dismiss();
	}

	/**
	 * Undoes the increment made by scroll loading so the same page is asked for again; for
	 * example, pageIndex 3 becomes 2. taskList and loadState are left untouched.
	 */
	private void restoreAfterFailedLoad() {
		if (!reloading && pageIndex > 1) {
			pageIndex--;
			footerMoreText.setText(R.string.load_more);
		}
		reloading = false;
		footerProgress.setVisibility(View.GONE);
		listView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
	}

	@Override
	public void onRefresh() {
		// The list is cleared only when the response arrives, so the old rows stay visible during
		// the fetch.
		pageIndex = 1;
		reloading = true;
		new GetReciveTask().execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While the long-press menu is open, taps are ignored. menuShowing is cleared when the
		// dialog is cancelled or an item is picked.
		if (menuShowing) return;
		// 点击list
		if ((position - 1) >= taskList.size() || (position-1) < 0) return;
		// List positions are one ahead of taskList, so position 0 and positions past the list's
		// end are rejected by the check above.
		TaskInfo task = taskList.get(position - 1);
		Intent intent = new Intent();
		intent.setClass(MyReciveTaskActivity.this, TaskDetail1Activity.class);
		intent.putExtra("TaskInfo", task);// 任务信息
		// Request code 1 makes onActivityResult reload the first page when the detail screen
		// returns RESULT_OK.
		startActivityForResult(intent, 1);
		// Only status "0" starts ReadTask; the local status becomes "1" only after the server
		// replies 200.
		if (task != null && StringUtils.isNotEmpty(task.getStatus()) && taskList.get(position - 1).getStatus().equals("0")) {
			new ReadTask().execute(position - 1);
		}
	}

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always sets result code 100 before finishing; super still handles the key.
			setResult(100, new Intent());
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			onRefresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The request runs off the main thread and reads pageIndex and readFilter at that time;
	 * onPostExecute updates the views on the main thread.
	 */
	class GetReciveTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return requestTaskList(params);
		}

		protected void onPostExecute(String result) {
			handleTaskList(result);
		}

		protected String requestTaskList(Void... params) {
			// 通知隐藏收到任务的提醒
			Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
			// Sent on every fetch, including page loads and refreshes.
			intent.putExtra("WORK_TYPE", 1002);
			intent.putExtra("IS_SHOW", false);
			MyReciveTaskActivity.this.sendBroadcast(intent);

			HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("toUserId", LoginUtil.getUserId());
			keyMap.put("pageIndex", pageIndex + "");
			keyMap.put("pageSize", pageSize + "");
			keyMap.put("status", "0");
			if(-1 != readFilter) {
				keyMap.put("hasRead", readFilter + "");
			}
			String url = "1502";

			// handleTaskList treats a null reply or "offline" as a failure.
			String response = HttpUtil.getInstance().postSafely(keyMap, url);
			return response;
		}

		/**
		 * Dismisses the dialog first, then leaves through restoreAfterFailedLoad if there is no
		 * network, a null reply or "offline"; otherwise it parses and updates the list.
		 */
		protected void handleTaskList(String result) {
			super.onPostExecute(result);
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// 检查网络
			if (isNetworkAvailable(MyReciveTaskActivity.this) == false) {
				restoreAfterFailedLoad();
				return;
			}
			// 得到的结果为空
			if (result == null) {
				Toast.makeText(MyReciveTaskActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				restoreAfterFailedLoad();
				return;
			} else if (result.equals("offline")) {
				// 离线
				showOfflineToast(MyReciveTaskActivity.this);
				restoreAfterFailedLoad();
				return;
			}
			// Clearing happens only after the failure checks, so a failed refresh keeps the old
			// rows.
			if (reloading) {
				taskList.clear();
			}
			try {
				JSONObject obj = new JSONObject(result);
				// Rows are read only when result is "200"; each item is parsed on its own, so a
				// bad item is skipped and the rest are kept.
				if ("200".equals(obj.getString("result"))) {
					JSONArray taskArray = obj.getJSONArray("sendTaskList");
					for (int i = 0; i < taskArray.length(); i++) {
						JSONObject item = taskArray.getJSONObject(i);
						try {
							TaskInfo task = (TaskInfo) ParseJSONTools.getInstance().fromJson("", item, TaskInfo.class);
							task.setListType("1");
							task.setSubject("0"); // 新的任务显示
							taskList.add(task);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(MyReciveTaskActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
			}
			// Still runs after a non-200 reply or bad JSON, so a reload then shows an empty list.
			updateListView();

			// For example, with pageSize 15 and pageIndex 2: 22 rows gives 22 % 30 != 0 and shows
			// the toast, while 30 rows shows nothing.
			if (taskList.size() % (pageSize * pageIndex) != 0 || taskList.size() == 0) {
				if(!firstLoad) {
					Toast.makeText(MyReciveTaskActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
				}
				
			}
			// Both flags are reset only here on the handled path; the failure path resets
			// reloading in restoreAfterFailedLoad.
			firstLoad = false;
			reloading = false;
		}
	}

	@SuppressLint("ResourceAsColor")
	private void selectTab(int select) {
		readFilter = select - 1;
		for(int i = 0; i < tabViews.size(); ++i) {
			if(select == i) {
				tabViews.get(i).setBackgroundColor(getResources().getColor(R.color.me_customermanager_tab_end));
				tabViews.get(i).setClickable(false);
			} else {
				tabViews.get(i).setBackgroundColor(getResources().getColor(R.color.me_customermanager_tab_before));
				tabViews.get(i).setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			// Each case runs the same reset-and-fetch sequence as switchTab, but without showing
			// the loading dialog.
			case R.id.default_tv_tag:
				selectTab(0);
				pageIndex = 1;
				reloading = true;
				new GetReciveTask().execute();
				break;
			case R.id.unread_tv_tag:
				selectTab(1);
				pageIndex = 1;
				reloading = true;
				new GetReciveTask().execute();
				break;
			case R.id.read_tv_tag:
				selectTab(2);
				pageIndex = 1;
				reloading = true;
				new GetReciveTask().execute();
				break;
			case R.id.done_tv_tag:
				selectTab(3);
				pageIndex = 1;
				reloading = true;
				new GetReciveTask().execute();
				break;
			default:
				break;
		}
	}

	/**
	 * Public entry point for picking a tab by index; values 0 to 3 highlight a tab, and any other
	 * value still sets readFilter but highlights none.
	 */
	public void switchTab(int tag) {
		selectTab(tag);
		pageIndex = 1;
		reloading = true;
		loadingDialog.show();
		new GetReciveTask().execute();
	}

	/**
	 * Marks one task as read on the server; the position is resolved against taskList in the
	 * background.
	 */
	class ReadTask extends AsyncTask<Integer, Integer, String> {
		private int readPosition;
		private TaskInfo readTaskInfo;

		@Override
		protected String doInBackground(Integer... params) {
			return requestMarkRead(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleReadResult(result);
		}

		protected String requestMarkRead(Integer... params) {
			String response = "";

			readPosition = params[0];

			HashMap<String, String> keyMap = new HashMap<String, String>();
			keyMap.put("fromUserId", LoginUtil.getUserId());

			String url = "1507";
			// The index is checked against the current size; when it is out of range nothing is
			// sent and "" is returned, which handleReadResult ignores.
			if (readPosition < taskList.size()) {
				readTaskInfo = taskList.get(readPosition);
				keyMap.put("sendTaskId", readTaskInfo.getId());
				response = HttpUtil.getInstance().postSafely(keyMap, url);
			}
			return response;
		}

		protected void handleReadResult(String result) {
			super.onPostExecute(result);
			if (result == null || "".equals(result)) {
				return;
			}

			if (result.equals("offline")) {
				return;
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					String resultCode = obj.getString("result");
					// On success, the TaskInfo captured in the background gets status "1", so a
					// later tap on it does not send the request again.
					if ("200".equals(resultCode)) {
						// 成功并更新界面
						if (readTaskInfo != null) readTaskInfo.setStatus("1");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
