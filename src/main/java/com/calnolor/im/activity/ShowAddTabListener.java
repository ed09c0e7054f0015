/*
 * Shows the ll_single_chat layout, hides ll_group_chat and clears sendTabSelected, which is the
 * reverse of ShowSendTabListener.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 对加号展现进行监听
 */
class ShowAddTabListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v) {
		// Tab标签切换效果
		LinearLayout sendTab = (LinearLayout)activity.findViewById(R.id.ll_group_chat);
		LinearLayout addTab = (LinearLayout) activity.findViewById(R.id.ll_single_chat);

		addTab.setVisibility(View.VISIBLE);
		sendTab.setVisibility(View.GONE);
		// 加号标志置为false
		activity.sendTabSelected = false;
	}
	
	ShowAddTabListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
