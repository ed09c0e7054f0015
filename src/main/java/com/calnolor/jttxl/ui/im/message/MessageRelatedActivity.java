package com.calnolor.jttxl.ui.im.message;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息的阅读情况：按 MsgRelatedSharedPre 中记录的名单列出未读和已读的成员。
 * extras：group_name 群名称，group_id 群ID，msg_id 消息的 UUID。
 */
public class MessageRelatedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String groupName = getIntent().getStringExtra("group_name");
		String msgId = getIntent().getStringExtra("msg_id");

		MsgRelatedSharedPre prefs = new MsgRelatedSharedPre(this);
		// Both lists are looked up by msgId. A null or empty stored string gives an empty list, so
		// that section shows a count of 0 and no names.
		List<String> unread = names(prefs.getUnreadList(msgId));
		List<String> read = names(prefs.getReadList(msgId));

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(header(groupName == null || groupName.length() == 0 ? "消息接收人列表" : groupName, 18));

		// Section headers are plain rows in the same list. Each header carries its count, and the
		// member names under it are indented by four spaces.
		List<String> rows = new ArrayList<String>();
		rows.add("未读(" + unread.size() + ")");
		for (String name : unread) {
			rows.add("    " + name);
		}
		rows.add("已读(" + read.size() + ")");
		for (String name : read) {
			rows.add("    " + name);
		}
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// Height 0 with weight 1 makes the list fill all space below the header.
		root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
	}

	private TextView header(String text, int sp) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		return view;
	}

	/** 逗号分隔的成员ID转成姓名，查不到姓名时显示ID */
	private List<String> names(String ids) {
		List<String> names = new ArrayList<String>();
		if (ids == null || ids.length() == 0) {
			return names;
		}
		WeixinService weixinService = new WeixinService();
		for (String id : ids.split(",")) {
			// Skips empty pieces such as the one in "a,,b" or after a leading comma.
			if (id.length() == 0) {
				continue;
			}
			String name = null;
			// A failed lookup is treated as "no name", so one bad id still shows a row with the
			// id.
			try {
				name = weixinService.getMemberName(id, this);
			} catch (Exception e) {
				name = null;
			}
			names.add(name == null || name.length() == 0 ? id : name);
		}
		return names;
	}
}
