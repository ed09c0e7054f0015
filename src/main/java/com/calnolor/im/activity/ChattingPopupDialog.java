/*
 * Popup menu for the chat screen with call, SMS and settings buttons. onCreate inflates the
 * layout, closes on outside touch and hides call and SMS when chatType is 1. onClick starts a call
 * or an SMS composer to the first eleven characters of jid only when chatType is 0, opens
 * ChatSettingActivity for the settings button, and dismisses the dialog after every click.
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

//聊天弹出窗口
public class ChattingPopupDialog extends Dialog implements
        android.view.View.OnClickListener
{
    ChattingActivity activity;
    private Button callButton, smsButton, settingButton;

    protected ChattingPopupDialog(ChattingActivity activity)
    {
        super(activity);
        this.activity = activity;
    }

    public void onClick(View v)
    {
        // This intent is replaced in every branch that starts an activity, so SearchPersonActivity
        // is not launched from here.
        Intent intent = new Intent(this.activity, SearchPersonActivity.class);
        switch (v.getId())
        {
            case R.id.phone_call:
                // For other types whose buttons stay visible, such as type 2, the click only
                // dismisses the dialog.
                if(activity.chatType == 0){
                    String number = activity.jid.substring(0, 11);    
                    intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + number));  
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                    activity.startActivity(intent);
                }
                break;
            case R.id.jump_setting:
                // Settings receives chatType and jid but not chatTitle.
                intent = new Intent(activity, ChatSettingActivity.class);
                intent.putExtra("chatType", activity.chatType);
                intent.putExtra("jid", activity.jid);
                activity.startActivity(intent);
                break;
            case R.id.send_SMS:
                if(activity.chatType == 0){
                    String number = activity.jid.substring(0,11);   
                    intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + number));
                    activity.startActivity(intent);
                }
            // The SMS case runs on into default, which only breaks.
            default:
                break;
        }
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(2130903110);
        setCanceledOnTouchOutside(true);
        callButton = (Button) findViewById(R.id.phone_call);
        smsButton = (Button) findViewById(R.id.send_SMS);
        settingButton = (Button) findViewById(R.id.jump_setting);

        callButton.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);

        // Group chats show only the settings button.
        if(activity.chatType == 1)
        {
            callButton.setVisibility(View.GONE);
            smsButton.setVisibility(View.GONE);
        }
    }
}
