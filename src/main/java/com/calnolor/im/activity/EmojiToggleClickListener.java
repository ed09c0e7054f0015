/*
 * Forwards the click to emojiToggle, so this view acts exactly as if that toggle were tapped and
 * runs whatever listener it has.
 */
package com.calnolor.im.activity;

import android.view.View;

/**
 * 打开输入法界面监听事件
 */
class EmojiToggleClickListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	/**
	 * 点击的时候，同时会对表情监听事件emojiToggle进行操作
	 */
	public void onClick(View v)
	{
		activity.emojiToggle.performClick();
	}
	
	EmojiToggleClickListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
