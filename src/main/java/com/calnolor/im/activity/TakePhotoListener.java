/*
 * Starts the camera through ImageFileManager and stores the returned path in photoPath for later
 * use. It then clicks emojiToggle to collapse the tool panel.
 */
package com.calnolor.im.activity;

import android.view.View;

import com.calnolor.im.file.ImageFileManager;

/**
 * 
 * 拍摄照片
 */
class TakePhotoListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	//监听拍摄照片
    public void onClick(View v) {
    	// 拍照
    	activity.photoPath = ImageFileManager.getInstance().takePhoto(activity);
    	//对工具栏展现进行收缩
		activity.emojiToggle.performClick();
    }
    
    TakePhotoListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
