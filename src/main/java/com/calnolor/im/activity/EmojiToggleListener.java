/*
 * Toggles the emoji panel and its pager together, hiding the soft keyboard first so the two do not
 * overlap. On every click it also binds a fresh item listener to each of the four emoji grids.
 */
package com.calnolor.im.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 对表情监听事件
 */
class EmojiToggleListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	/**
	 * 表情选取项
	 */
	public void onClick(View view) {
		InputMethodManager inputMan = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMan.hideSoftInputFromWindow(activity.emojiToggle.getWindowToken(), 0);
		// A panel that is INVISIBLE matches neither branch and is left unchanged.
		if(activity.emojiPanel.getVisibility() == View.GONE) {
			activity.emojiPanel.setVisibility(View.VISIBLE);
			activity.emojiPager.setVisibility(View.VISIBLE);
		} else if(activity.emojiPanel.getVisibility() == View.VISIBLE) {
			activity.emojiPanel.setVisibility(View.GONE);
			activity.emojiPager.setVisibility(View.GONE);
		}
		// Each grid gets a new listener on every click; that listener reaches the activity through
		// this object.
		activity.emojiGrid1.setOnItemClickListener(new ItemClickListener(EmojiToggleListener.this));
		activity.emojiGrid2.setOnItemClickListener(new ItemClickListener(EmojiToggleListener.this));
		activity.emojiGrid3.setOnItemClickListener(new ItemClickListener(EmojiToggleListener.this));
 		activity.emojiButtonGrid.setOnItemClickListener(new ItemClickListener(EmojiToggleListener.this));
	}
	
	EmojiToggleListener(GroupChattingActivity activity){
		this.activity = activity;
	}
}
