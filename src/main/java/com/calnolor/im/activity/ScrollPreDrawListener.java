/*
 * Holds back drawing of the message list until its first visible row equals the target position,
 * then removes itself and lets drawing resume.
 */
package com.calnolor.im.activity;

import android.view.ViewTreeObserver;

/**
 * 
 * 滚动预置事件
 */
class ScrollPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
	private final int position;
	final LocalAsyncTask task;
	public boolean onPreDraw()
	{
		if (task.activity.messageList.getFirstVisiblePosition() == position) {
			task.activity.messageList.getViewTreeObserver().removeOnPreDrawListener(this);
			return true;
		}
		// Returning false cancels this frame, so nothing shows at the old position.
		return false;
	}
	
	ScrollPreDrawListener(LocalAsyncTask task, int position){
		super();
		this.task = task;
		this.position = position;
	}
}
