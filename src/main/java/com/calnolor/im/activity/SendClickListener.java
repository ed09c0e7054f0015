/*
 * Send button handler: shows a warning toast when the input is empty or only whitespace, and
 * otherwise calls the activity's sendMessage.
 */
package com.calnolor.im.activity;

import android.view.View;
import android.widget.Toast;

/**
 * 发送按钮监听事件
 */
class SendClickListener implements View.OnClickListener
{
	final GroupChattingActivity activity;
	/**
	 * 监听内容是否为空
	 */
	public void onClick(View v)
	{
		String inputStr = activity.inputEdit.getText().toString();
		// toString on an Editable does not return null, so the trim check decides the outcome.
		if (inputStr == null || inputStr.trim().equals(""))
		{
			Toast.makeText(activity, "发送内容不能为空!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			activity.sendMessage();
		}
	}
	
	SendClickListener(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
