/*
 * Shows the ll_group_chat layout, hides ll_single_chat and sets sendTabSelected, which undoes
 * ShowAddTabListener.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.LinearLayout;

/**
 * 对发送表情展现进行监听
 */
class ShowSendTabListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v) {
		// Tab标签切换效果
		LinearLayout addTab = (LinearLayout)activity.findViewById(R.id.ll_group_chat);
		LinearLayout sendTab = (LinearLayout) activity.findViewById(R.id.ll_single_chat);

		addTab.setVisibility(View.VISIBLE);
		sendTab.setVisibility(View.GONE);
		// 加号标志置为true
		activity.sendTabSelected = true;	
	}
	
	ShowSendTabListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
