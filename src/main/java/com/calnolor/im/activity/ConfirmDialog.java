/*
 * Shows a title-less confirmation dialog for one message in the group chat list; on confirm it
 * either deletes or resends that message, depending on the type passed in. Both buttons dismiss
 * the dialog, but only OK acts. Position indexes the activity's messages list, so it must still
 * point at the same entry when the user confirms.
 */
package com.calnolor.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 删除或重发消息确认框
 * 
 * jid: 人的jid
 * position: 消息在列表中的位置
 * type:  0:表示删除消息， 1:表示短信重发
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener
{
	final GroupChattingActivity activity;
	private String jid = "";
    private int position = 0;
    private int type = 0;
    private Button confirmButton = null;
    private Button cancelButton = null;
	private TextView messageText = null;
	public ConfirmDialog(GroupChattingActivity activity,Activity parent, String jid, int position,int type)
	{
		super(parent);
		this.activity = activity;
		this.jid = jid;
		this.position = position;
		this.type = type;
	}
	public void onClick(View v)
	{	
		switch (v.getId())
		{
			case R.id.ok:
				// Type 0 removes the stored record by jid, then the in-memory entry at position,
				// then refreshes the adapter so the list matches.
				if(this.type == 0)
				{
					GroupChattingActivity.sqlTemplate.deleteMessage(jid);
					activity.messages.remove(position);
					activity.chatAdapter.notifyDataChanged();
				}
				else
				{
					// Any nonzero type resends the entry at position.
					activity.resendMessage(activity.messages.get(position));
				}
				break;
			default:
				break;
		}
		this.dismiss();
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.confirmdialog);
		messageText = (TextView)findViewById(R.id.messagetext);
		
		// Only type 1 replaces the text; other types keep the layout's own text.
		if(this.type == 1 )
		{
			messageText.setText("确认要重发消息记录吗？");
		}
		confirmButton = (Button)findViewById(R.id.ok);
		cancelButton = (Button)findViewById(R.id.cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}
}
