package com.calnolor.jttxl.mail.emailnotify.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.BaseActivity;
import com.calnolor.jttxl.mail.MailBoundActivity;
import com.calnolor.jttxl.mail.MailContentActivity;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel.NotifyItem;
import com.calnolor.jttxl.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 新邮件提醒列表（消息列表中的“邮件”会话），点击打开邮件
 */
public class EmailNotifysActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private List<NotifyItem> notifies = new ArrayList<NotifyItem>();
	private NotifyAdapter adapter;
	private TextView emptyText;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, EmailNotifysActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_notifys_activity);
		((TextView) findViewById(R.id.a_topbar_title_text)).setText("邮件提醒");
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		emptyText = (TextView) findViewById(R.id.tv_notify_empty);
		ListView listView = (ListView) findViewById(R.id.lv_email_notify);
		adapter = new NotifyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is replaced on every resume, and the adapter always reads this field, so
		// notifyDataSetChanged has to come after the reassignment.
		notifies = EmailNotifyUtilModel.getInstance().getNotifies();
		adapter.notifyDataSetChanged();
		// The empty hint follows the list loaded just above.
		emptyText.setVisibility(notifies.isEmpty() ? View.VISIBLE : View.GONE);
		// 打开列表即视为已读
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs on a worker thread after the list above has been loaded and drawn.
				EmailNotifyUtilModel.getInstance().markAllRead();
			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions map straight into notifies because the adapter serves that list with no
		// headers and uses the position as the id.
		NotifyItem item = notifies.get(position);
		// When not logged in, the mail-binding screen opens instead and the tapped mail is not
		// opened.
		if (!MailConfigModel.isLoggedIn()) {
			startActivity(new Intent(this, MailBoundActivity.class));
			return;
		}
		MailContentActivity.start(this, null, 2, 2, item.uid);
	}

	private class NotifyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return notifies.size();
		}

		@Override
		public Object getItem(int position) {
			return notifies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set on each call, including the unread
			// dot.
			if (convertView == null) {
				convertView = LayoutInflater.from(EmailNotifysActivity.this).inflate(R.layout.email_notify_item, parent, false);
			}
			NotifyItem item = notifies.get(position);
			((TextView) convertView.findViewById(R.id.tv_notify_from)).setText(item.from);
			((TextView) convertView.findViewById(R.id.tv_notify_subject)).setText(item.subject);
			((TextView) convertView.findViewById(R.id.tv_notify_time)).setText(item.sentdata);
			// INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up.
			convertView.findViewById(R.id.iv_notify_unread).setVisibility(item.read ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}
}
