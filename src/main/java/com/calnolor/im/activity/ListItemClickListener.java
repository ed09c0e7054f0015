/*
 * Tapping a chat list row hides the soft keyboard and closes any open bottom panel by clicking the
 * button that toggles it. Each panel's own listener therefore does the closing.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * 聊天列表中的item监听事件
 */
class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final GroupChattingActivity activity;
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		//关闭软键盘
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.inputEdit.getWindowToken(), 0);
		//如果表情面板可见，则关闭
		if (activity.emojiPanel.getVisibility() == View.VISIBLE)
		{
			// 关闭已弹出的面板
			activity.emojiButton.performClick();
		}
		// The more panel is looked up by id on every tap rather than kept in a field.
		LinearLayout more = (LinearLayout) activity.findViewById(R.id.more);
		if (more.getVisibility() == View.VISIBLE) {
			// 关闭已弹出的面板
			activity.emojiToggle.performClick();
		}

	}
	
	ListItemClickListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
