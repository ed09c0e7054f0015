/*
 * Shows the notices of one group, stored as chat messages in the local database, and lets the user
 * open or delete them. The group id and an optional title come from the comma-separated "params"
 * extra. A background task loads one page at a time. The first page is loaded on create, and each
 * pull-to-refresh loads the next page and inserts it at the top of the shared `notices` list that
 * the adapter draws. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * appends matching notices as they arrive. A tap opens the notice URL in a web activity, and a
 * long press opens a delete dialog that reads the selected notice id stored on the activity.
 */
package com.calnolor.nim.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.nim.activity.adapter.NoticeAdapter;
import com.calnolor.nim.manager.SystemManager;
import com.calnolor.nim.model.MsgVo;
import com.calnolor.nim.model.NoticeModel;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshBase;
import com.calnolor.nim.pulltorefresh.library.PullToRefreshListView;
import com.calnolor.nim.utily.ResolutionUtily;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity {
	SystemManager systemManager;
	ImageLoader imageLoader;

	String groupId;
	String title;
	private FrameLayout headerFrame;
	private TextView titleText;
	PullToRefreshListView refreshList;
	ListView listView;
	/**
	 * Shared with the adapter: loaded pages are inserted at index 0, while live notices from the
	 * receiver are appended at the end.
	 */
	List<NoticeModel> notices = new ArrayList<NoticeModel>();
	NoticeAdapter adapter;

	/**
	 * The first load uses page 1; each pull-to-refresh increments this before loading, so it
	 * counts pages already requested.
	 */
	int page = 1;
	int pageSize = 5;

	private ResponseReceiver receiver = null;

	/**
	 * Set by both tap and long press; the delete dialog deletes by noticeId, so it must be set
	 * before the dialog is shown.
	 */
	NoticeModel selectedNotice;
	String noticeId;

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
			// The row id, cast to int, is used as the adapter index.
			selectedNotice = (NoticeModel) NoticeListActivity.this.adapter.getItem((int) id);
			noticeId = selectedNotice.getId();
			Intent intent = new Intent(NoticeListActivity.this, NoticeWebActivity.class);
			intent.putExtra("notice_url", selectedNotice.getUrl());
			NoticeListActivity.this.startActivity(intent);
		}
	};
	
	/**
	 * Null or empty input gives an empty list; a message whose conversion throws JSONException is
	 * skipped, so the result can be shorter than the input.
	 */
	static List<NoticeModel> convertToNotices(List<MsgVo> msgVOs) {
		List<NoticeModel> notices = new ArrayList<NoticeModel>();
		if (msgVOs != null && msgVOs.size() > 0) {
			for (int i = 0; i < msgVOs.size(); i++) {
				MsgVo msgVo = msgVOs.get(i);
				try {
					notices.add(NoticeModel.getNotice(msgVo));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return notices;
	}
	
	/**
	 * Finds the session table that holds this group's messages and resets its unread count.
	 */
	public final void markGroupAsRead(String groupId) {
		String tableName = systemManager.dbFactory.chatMsgDAO.findSessionIdByGroup(groupId);
		systemManager.dbFactory.chatMsgDAO.resetUnreadCount(tableName);
	}

	/**
	 * Raw AsyncTask whose single argument is the Integer page number; it keeps a reference to the
	 * activity for the whole load.
	 */
	static class GetNoticeData extends AsyncTask {
		final NoticeListActivity activity;
		private Integer page;

		private GetNoticeData(NoticeListActivity activity) {
			this.activity = activity;
		}

		protected Object doInBackground(Object... arg) {
			page = (Integer) arg[0];
			// Runs off the UI thread; fetches at most pageSize rows for this group and page.
			List<MsgVo> msgList = activity.systemManager.dbFactory.chatMsgDAO.queryGroupMessages(activity.groupId, page.intValue(), activity.pageSize);
			return convertToNotices(msgList);
		}

		protected void onPostExecute(Object obj) {
			List<NoticeModel> notices = (List<NoticeModel>) obj;
			// The refresh spinner is stopped even when nothing was found, so an empty page does
			// not leave it running.
			activity.refreshList.onRefreshComplete();
			if (notices == null || notices.size() == 0) {
				return;
			}
			activity.notices.addAll(0, notices);

			activity.adapter.notifyDataSetChanged();
			// Index of the last newly inserted row, e.g. 5 loaded rows give 4, so the list stays
			// near the row that was at the top before the insert.
			final int selection = notices.size() > 0 ? notices.size() - 1 : 0;
			// The first page is left at its default scroll position; later pages are scrolled
			// after the list has laid out the new rows.
			if (page != 1) {
				activity.listView.post(new Runnable() {

					@Override
					public void run() {
						activity.listView.setSelection(selection);
					}
				});
			}
			super.onPostExecute(notices);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.av_notice_list);
		headerFrame = (FrameLayout) findViewById(R.id.header);
		// The header height is taken from a dimension resource and scaled by ResolutionUtily
		// before being applied.
		int height = ResolutionUtily.scaleSize(this, getResources().getDimensionPixelSize(R.dimen.force_pixel_title_header));
		headerFrame.getLayoutParams().height = height;
		refreshList = (PullToRefreshListView) findViewById(R.id.refresh_list);
		refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(NoticeListActivity.this.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				NoticeListActivity.this.page = NoticeListActivity.this.page + 1;
				(new GetNoticeData(NoticeListActivity.this)).execute(new Object[] { Integer.valueOf(NoticeListActivity.this.page) });
			}

		});
		// Inverts whatever the list's current setting is.
		refreshList.setScrollingWhileRefreshingEnabled(!refreshList.isScrollingWhileRefreshingEnabled());
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView = refreshList.getRefreshableView();
		titleText = (TextView) findViewById(R.id.header_title);
		systemManager = SystemManager.getInstance();
		imageLoader = systemManager.imgCacheManager.getImageLoader();
		IntentFilter filter = new IntentFilter("com.calnolor.im.action.MSG_RECEIVE");
		filter.addCategory("android.intent.category.DEFAULT");
		receiver = new ResponseReceiver(this);
		registerReceiver(receiver, filter);
		// The launching intent must carry "params"; e.g. "g1,Team" gives group g1 titled Team,
		// while "g1" alone leaves the title empty so the group name is read from the database.
		String params[] = getIntent().getStringExtra("params").split(",");
		groupId = params[0];
		title = params.length > 1 ? params[1] : "";
		if (TextUtils.isEmpty(title)) {
			title = systemManager.dbFactory.chatGroupDAO.getGroupName(groupId);
		}
		titleText.setText(title);
		adapter = new NoticeAdapter(this, notices, imageLoader);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		// Image loading is paused while the list scrolls and while it flings.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> listView, View view, int position, long id) {
				NoticeListActivity.this.selectedNotice = (NoticeModel) NoticeListActivity.this.adapter.getItem((int) id);
				noticeId = selectedNotice.getId();
				(new OnItemLongClickDialog(NoticeListActivity.this, NoticeListActivity.this, (int) id)).show();
				// Returning true consumes the long press so no tap is also delivered.
				return true;
			}

		});
		titleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NoticeListActivity.this.finish();
			}
		});
		// Opening the list marks the group read and cancels notification 2 before the first page
		// loads.
		markGroupAsRead(groupId);
		SystemManager.getInstance().notificationsManager.cancelNotification(2);
		(new GetNoticeData(this)).execute(new Object[] { Integer.valueOf(page) });
	}

	public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	public void onPostExecute(int result, Map<String, Object> resultMap) {
	}
	
	static class ResponseReceiver extends BroadcastReceiver {
		final NoticeListActivity activity;

		private ResponseReceiver(NoticeListActivity noticeListActivity) {
			activity = noticeListActivity;
		}

		public void onReceive(Context context, Intent intent) {
			ChatMsgEntity entity = (ChatMsgEntity) intent.getExtras().get("MessageEntity");
			if (entity != null) {
				int chatType = entity.getChatType();
				// Only chat type 5 messages whose "group" field matches this list's group are added
				// to it, read as the stored row (id, content, date); extras that are not valid JSON
				// are logged and ignored.
				if (chatType == 5) {
					String extra = entity.getExtra();
					try {
						JSONObject jsonObject = new JSONObject(extra);
						String groupId = jsonObject.getString("group");
						// Compares against the activity's group id; a JSON extra without "group"
						// throws and lands in the catch.
						if (activity.groupId.equals(groupId)) {
							MsgVo msgVo = new MsgVo();
							msgVo.setId(entity.getName());
							msgVo.setContent(extra);
							msgVo.setRecvDate(entity.getContent());
							activity.notices.add(NoticeModel.getNotice(msgVo));
							activity.adapter.notifyDataSetChanged();
							// Scrolls to the appended notice, which is always the last row.
							activity.listView.setSelection(activity.notices.size() - 1);
							// The group is marked read again after each live notice is shown.
							activity.markGroupAsRead(activity.groupId);
						}
					} catch (JSONException err) {
						err.printStackTrace();
					}
				}
			}
		}
	}

	static class OnItemLongClickDialog extends Dialog {
		final NoticeListActivity activity;
		private TextView cancelButton;
		private TextView confirmButton;
		private TextView titleText;
		int position;

		public OnItemLongClickDialog(NoticeListActivity activity, Context context, int position) {
			super(context);
			this.activity = activity;
			this.position = position;
		}

		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			setContentView(R.layout.av_select_item_dialog);
			titleText = (TextView) findViewById(R.id.title);
			confirmButton = (TextView) findViewById(R.id.confirm);
			cancelButton = (TextView) findViewById(R.id.cancel);
			titleText.setText("公告");
			confirmButton.setText("删除");
			cancelButton.setText("取消");
			confirmButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Deletes by the stored noticeId; the dialog's position is used only to find
					// the row to remove from the list.
					long deletedRows = activity.systemManager.dbFactory.chatMsgDAO.deleteMessage(activity.noticeId);
					// The list is only changed when the database reports at least one deleted row.
					if (deletedRows > 0L) {
						Toast.makeText(activity, "删除成功", Toast.LENGTH_SHORT).show();
						Object obj = activity.adapter.getItem(position);

						activity.notices.remove(obj);
						// Keeps the current first visible row, clamped when the list shrank below
						// it, e.g. first visible 7 with 7 rows left becomes 6.
						int selection = activity.listView.getFirstVisiblePosition();
						int count = activity.adapter.getCount();
						if (selection > count - 1 && count > 0)
							selection = count - 1;
						final int lastIndex = selection;
						activity.adapter.notifyDataSetChanged();
						// Posted so the selection is applied after the adapter change has been
						// laid out.
						activity.listView.post(new Runnable() {

							@Override
							public void run() {
								activity.listView.setSelection(lastIndex);
							}
						});

						// Until the first visible row equals lastIndex, returning false cancels
						// each draw; once it matches, the listener removes itself and drawing
						// resumes.
						activity.listView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

							@Override
							public boolean onPreDraw() {
								boolean ok = false;
								if (activity.listView.getFirstVisiblePosition() == lastIndex) {
									activity.listView.getViewTreeObserver().removeOnPreDrawListener(this);
									ok = true;
								}
								return ok;
							}
						});
					}
					// The dialog closes whether or not a row was deleted.
					dismiss();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
