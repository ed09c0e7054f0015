/*
 * Touch listener that returns false for every event, so touches are never consumed and the view's
 * normal handling runs.
 */
package com.calnolor.im.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * 输入监听触发事件
 */
class NoopTouchListener implements View.OnTouchListener
{
	final GroupChattingActivity activity;
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	NoopTouchListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
