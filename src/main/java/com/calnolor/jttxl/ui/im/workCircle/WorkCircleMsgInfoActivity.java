/*
 * Displays replies from the user's work circle. On start it takes pending replies out of the
 * per-user ACache "new" entry and sorts them for display. On request it pages in older replies
 * from the per-user "history" entry, and the page grows by ten each time the list is scrolled to
 * its footer. Background work fills the shared lists and then posts a what code to uiHandler,
 * which rebuilds or refreshes the adapter and sets loadState and the footer. Leaving by the back
 * key or the left button appends the raw new-reply JSON to the history entry.
 */
package com.calnolor.jttxl.ui.im.workCircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.bean.WorkCircleReply;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.util.PullToRefreshListView;
import com.calnolor.jttxl.ui.im.work.LoadingDialog;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkCircleMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorkCircleMsgInfoActivity extends BaseActivity {
	private PullToRefreshListView listView;
	private LinearLayout leftButton;
	LinearLayout rightButton;
	private WorkCircleMsgAdapter adapter;
	private View footerView; // 底部Footer
	private TextView footerText;
	private ProgressBar footerProgress;
	private int loadState; // ListView状态：0 可查看更早消息，1 可加载更多，3 已全部加载，4 无数据
	private ACache cache; // 消息缓存

	/**
	 * Replies taken from the "new" cache entry during this visit; they are passed to the adapter
	 * together with the current history page.
	 */
	private List<WorkCircleMsg> newMsgs = new ArrayList<WorkCircleMsg>();
	/**
	 * The current history page: the first count entries of historyMsgs, rebuilt by each
	 * loadHistory call.
	 */
	private List<WorkCircleMsg> visibleMsgs = new ArrayList<WorkCircleMsg>();
	/**
	 * Number of history entries requested; it starts at 10 and grows by 10 each time scrolling
	 * reaches the footer in state 1.
	 */
	int pageSize = 10;
	LoadingDialog loadingDialog;
	/**
	 * what 0 means the new messages are ready: a fresh adapter is built over newMsgs only, and the
	 * footer offers older messages. Any other what refreshes the adapter with both lists, and only
	 * what 1 recomputes loadState.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				adapter = new WorkCircleMsgAdapter(WorkCircleMsgInfoActivity.this, newMsgs);
				listView.setAdapter(adapter);
				loadState = 0;
				footerText.setText("查看更早的消息...");
				footerProgress.setVisibility(View.GONE);
			} else {

				adapter.setData(newMsgs, visibleMsgs);
				adapter.notifyDataSetChanged();
				if (msg.what == 1) {
					if (visibleMsgs.size() == 0 && newMsgs.size() == 0) {
						loadState = 4;
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						footerText.setText(R.string.load_empty);
					} else if (pageSize != historyCount && visibleMsgs.size() >= pageSize) {
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView);
						}
						loadState = 1;
						footerText.setText(R.string.load_more);
					} else {
						loadState = 3;
						listView.removeFooterView(footerView);
					}
				}
			}
			footerProgress.setVisibility(View.GONE);
		}
	};
	/**
	 * Raw JSON read from the "new" entry. A non-empty value means mergeNewIntoHistory still has
	 * replies to write to history.
	 */
	String cachedReplies = "";
	/**
	 * Size of the stored history at the last loadHistory call; it is compared with pageSize to
	 * decide whether more remains.
	 */
	int historyCount = 0;
	/**
	 * All stored history replies as messages, in sorted order; this list is filled only by a
	 * count-10 request.
	 */
	List<WorkCircleMsg> historyMsgs = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_circle_msg);
		cache = ACache.get(this);
		initViews();
		bindListeners();
		loadNewMessages();
	}

	public void initViews() {
		footerView = getLayoutInflater().inflate(R.layout.listview_footer_msg, null);
		footerText = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);

		leftButton = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		rightButton = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		listView = (PullToRefreshListView) findViewById(R.id.lv_list);
		// The footer is attached before any data arrives, so the what 0 message can show the
		// older-messages prompt in it.
		listView.removeHeader();
		listView.addFooterView(footerView);

	}

	private void bindListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mergeNewIntoHistory();
				finish();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(WorkCircleMsgInfoActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("清空所有消息？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// Emptying cachedReplies means leaving afterwards writes nothing back.
						// Message 1 with both lists empty then sets state 4 and shows the empty
						// text.
						newMsgs.clear();
						cachedReplies = "";
						visibleMsgs.clear();
						cache.remove("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getUserId());
						uiHandler.sendEmptyMessage(1);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer acts as a button only in state 0, which is set after the new messages
				// are shown; it requests the first ten history entries.
				if (view == footerView && loadState == 0) {
					loadHistory(10);
				}

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// 数据为空--不用继续下面代码了
				if(newMsgs.size() == 0 && visibleMsgs.size() == 0){
					return;
				}
				// Any exception while locating the footer counts as not being at the end.
				boolean scrollEnd = false;
				try {
					if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}
				// The hidden progress bar keeps a second request from starting while one is
				// running. It is shown here, and uiHandler hides it again after the page arrives.
				if (footerProgress.getVisibility() == View.GONE && scrollEnd && loadState == 1) {
					footerText.setText(R.string.load_ing);
					footerProgress.setVisibility(View.VISIBLE);
					pageSize += 10;
					loadHistory(pageSize);
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void loadNewMessages() {
		loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		loadingDialog.show();
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The "new" entry is removed once read, so these replies are kept only by
				// mergeNewIntoHistory appending this same string to history. If parsing fails,
				// newMsgs stays empty, but what 0 is still posted.
				cachedReplies = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getUserId(ctx));
				if (!StringUtils.isEmpty(cachedReplies)) {
					cache.remove("WORK_CIRCLE_MSG_NEW_" + LoginUtil.getUserId(ctx));
					List<WorkCircleReply> myReplies;
					try {
						myReplies = JSON.parseArray(cachedReplies, WorkCircleReply.class);
					} catch (Exception ex) {
						LogFileUtil.getInstance().handleException(ex);
						return null;
					}
					WorkCircleMsg workCircleMsg;
					for (int i = 0; i < myReplies.size(); i++) {
						workCircleMsg = new WorkCircleMsg();
						workCircleMsg.setId(myReplies.get(i).getMessageId());
						workCircleMsg.setReplayID(myReplies.get(i).getReplyId());
						workCircleMsg.setFromNum(myReplies.get(i).getSendPersonCell());
						workCircleMsg.setSendDate(myReplies.get(i).getSendTime());
						workCircleMsg.setType(myReplies.get(i).getSendType() + "");
						workCircleMsg.setFilePath(myReplies.get(i).getFilePath());
						workCircleMsg.setMsg_type(myReplies.get(i).getType() + "");
						workCircleMsg.setMsg_content(myReplies.get(i).getReplyContent());
						workCircleMsg.setContent(myReplies.get(i).getContent());
						newMsgs.add(workCircleMsg);
					}
					Collections.sort(newMsgs);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				onLoadFinished(result);
			}

			// Runs on the main thread; the dialog is dismissed whatever happened, because the
			// result is always null.
			protected void onLoadFinished(String result) {
				loadingDialog.dismiss();
				uiHandler.sendEmptyMessage(0);
			}
		}.execute();
	}

	private void loadHistory(final int count) {
		new Thread() {
			@Override
			public void run() {
				// When the history entry is empty, no message is posted, so the footer keeps its
				// current text and state.
				String history = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getUserId(ctx));
				if (!StringUtils.isEmpty(history)) {
					List<WorkCircleReply> replies = JSON.parseArray(history, WorkCircleReply.class);
					if (replies != null && replies.size() > 0) {
						historyCount = replies.size();
						// The smaller of the stored size and the request; for example, 25 stored
						// with count 30 gives 25.
						int limit = replies.size() < count ? replies.size() : count;
						WorkCircleMsg workCircleMsg;
						// Only the count-10 request converts and sorts the replies into
						// historyMsgs. Larger counts only take a bigger slice of that list.
						if (count == 10) {
							for (int i = 0; i < replies.size(); i++) {
								workCircleMsg = new WorkCircleMsg();
								workCircleMsg.setId(replies.get(i).getMessageId());
								workCircleMsg.setReplayID(replies.get(i).getReplyId());
								workCircleMsg.setFromNum(replies.get(i).getSendPersonCell());
								workCircleMsg.setSendDate(replies.get(i).getSendTime());
								workCircleMsg.setType(replies.get(i).getSendType() + "");
								workCircleMsg.setFilePath(replies.get(i).getFilePath());
								workCircleMsg.setMsg_type(replies.get(i).getType() + "");
								workCircleMsg.setMsg_content(replies.get(i).getReplyContent());
								workCircleMsg.setContent(replies.get(i).getContent());
								historyMsgs.add(workCircleMsg);
							}
							Collections.sort(historyMsgs);
						}
						// The page is rebuilt from the start of historyMsgs, so a bigger page
						// replaces the old one rather than appending to it.
						visibleMsgs.clear();
						for (int i = 0; i < limit; i++) {
							try {
								visibleMsgs.add(historyMsgs.get(i));
							} catch (ArrayIndexOutOfBoundsException ex) {
								break;
							}
						}
					}
					uiHandler.sendEmptyMessage(1);
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mergeNewIntoHistory();
			finish();
		}
		return false;
	}

	/**
	 * Appends the new replies, still in stored form, after the existing history entries and writes
	 * the whole list back; loadHistory sorts them again for display. Does nothing when no new
	 * replies were read or after a clear-all. A failed parse of the new JSON leaves history
	 * unchanged.
	 */
	void mergeNewIntoHistory() {
		String history = cache.getAsString("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getUserId());
		List<WorkCircleReply> replies = new ArrayList<>();
		if (!StringUtils.isEmpty(cachedReplies)) {
			if (!StringUtils.isEmpty(history)) {
				replies = JSON.parseArray(history, WorkCircleReply.class);
			}
			try {
				replies.addAll(JSON.parseArray(cachedReplies, WorkCircleReply.class));
			} catch (Exception ex) {
				LogFileUtil.getInstance().handleException(ex);
				return;
			}
			cache.put("WORK_CIRCLE_MSG_HISTORY_NEW_" + LoginUtil.getUserId(), JSON.toJSONString(replies));
		}
	}
}
