/*
 * Starts picking a local image through ImageFileManager with the activity as caller, then clicks
 * emojiToggle so the tool panel collapses as it would on a manual tap.
 */
package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

/**
 * 监听选择图片事件
 * （本地选择图片）
 */
class PickImageListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	//选择图片按钮监听事件
    public void onClick(View v) {
    	// 选取图片
        ImageFileManager.getInstance();
		ImageFileManager.pickImage(activity);
		//对工具栏展现进行收缩
        activity.emojiToggle.performClick();
    }
    
    PickImageListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
