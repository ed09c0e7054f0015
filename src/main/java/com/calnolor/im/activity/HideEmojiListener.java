/*
 * Closes the emoji panel and its pager when they are shown; a click while they are hidden does
 * nothing.
 */
package com.calnolor.im.activity;

import android.view.View;

/**
 * 隐藏表情监听事件
 */
class HideEmojiListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	public void onClick(View v) {
		// 当用户点击列表的时候，需要关闭已打开的表情面板
		if(activity.emojiPanel.getVisibility() == View.VISIBLE){
			activity.emojiPanel.setVisibility(View.GONE);
			activity.emojiPager.setVisibility(View.GONE);
		}
	}
	
	HideEmojiListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
