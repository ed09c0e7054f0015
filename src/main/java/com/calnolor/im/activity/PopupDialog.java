/*
 * Shows a transparent, untitled popup over the group chat with call, SMS and settings buttons, all
 * handled by onClick. It reads the chat type and JID from static fields of GroupChattingActivity,
 * so those must be set before the dialog is shown. Each click dismisses the dialog after acting.
 */
package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class PopupDialog extends Dialog implements View.OnClickListener
{
	GroupChattingActivity activity;
	private Button callButton = null;
    private Button smsButton = null;
    private Button settingButton = null;
    protected PopupDialog(GroupChattingActivity activity)
    {
    	super(activity);
    	this.activity = activity;
    }
	
	public void onClick(View v)
	{
		// The settings case replaces this intent before using it.
		Intent intent = new Intent(activity, SearchPersonActivity.class);
		switch (v.getId())
		{
			case R.id.callbutton:
				// Calling and texting act only for chat type 0; for other types the click just
				// dismisses the dialog.
				if(GroupChattingActivity.chatType == 0)
				{
					// The phone number is the first 11 characters of the JID; a JID shorter than
					// 11 characters throws StringIndexOutOfBoundsException here.
					String phoneNumber = GroupChattingActivity.chatJid.substring(0, 11);
			    	Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			    	call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	activity.startActivity(call);
				}
				break;
			case R.id.smsbutton:
				if(GroupChattingActivity.chatType == 0)
				{
					String phoneNumber = GroupChattingActivity.chatJid.substring(0, 11);
			    	Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
			    	activity.startActivity(sms);
				}
				break;
			case R.id.settingbutton:
				// The settings screen receives the chat type, JID and title as extras.
				intent = new Intent(activity, ChatSettingActivity.class);
				intent.putExtra("chatType", GroupChattingActivity.chatType);
				intent.putExtra("jid", GroupChattingActivity.chatJid);
				intent.putExtra("chatTitle", activity.chatTitle);
				activity.startActivity(intent);
				break;
			default:
				break;
		}
		this.dismiss();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws an
        // exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.popuplayout);
        setCanceledOnTouchOutside(true);
        callButton = (Button)findViewById(R.id.callbutton);
        smsButton = (Button)findViewById(R.id.smsbutton);
        settingButton = (Button)findViewById(R.id.settingbutton);
        callButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        // For chat type 3 the call and SMS buttons are hidden, leaving only settings.
        if(GroupChattingActivity.chatType == 3)
        {
        	callButton.setVisibility(View.GONE);
        	smsButton.setVisibility(View.GONE);
        }
    }
}
