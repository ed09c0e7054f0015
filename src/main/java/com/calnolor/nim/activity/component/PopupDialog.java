/*
 * Pops up a menu of call, SMS and chat-settings buttons for one chat partner given by jid and
 * chatType. onCreate hides call and SMS when chatType is 1. onClick starts the phone, messaging or
 * ChatSettingActivity screen through the stored context, then dismisses the dialog.
 */
package com.calnolor.nim.activity.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.calnolor.im.activity.ChatSettingActivity;
import com.calnolor.im.activity.SearchPersonActivity;
import com.calnolor.jttxl.R;

/**
 * @类功能说明：弹出Button菜单层  
 */
public class PopupDialog extends Dialog implements  android.view.View.OnClickListener {

	/**上下文内容 */
	private Context context; 
	/** callButton拨打电话、smsButton发短信、chatButton聊天设置  */
	private Button callButton, smsButton, chatButton; 
	/** chatType聊天类型、跳转到相应页面上有作用 */
	private int chatType;
	/** jid:聊天对象标识，个人聊天时以号码开头  */
	private  String jid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(2130903110);
		this.setCanceledOnTouchOutside(true);
		
		callButton = (Button) findViewById(R.id.call_btn);
		smsButton = (Button) findViewById(R.id.sms_btn);
		chatButton = (Button) findViewById(R.id.chat_set_btn);

		callButton.setOnClickListener(this);
		smsButton.setOnClickListener(this);
		chatButton.setOnClickListener(this);
		// Only chatType 1 hides these buttons, and onClick acts only for chatType 0, so any other
		// value leaves call and SMS visible but only closing the menu.
		if(chatType == 1){
			callButton.setVisibility(View.GONE);
			smsButton.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent(context, SearchPersonActivity.class);
		switch (v.getId()) {
		/*
		 * 拨打电话
		 */
		case R.id.call_btn:
			if(chatType == 0){
				// The number is the first 11 characters of jid, e.g. 12345678901abc dials
				// 12345678901; a jid shorter than 11 characters makes substring throw.
				String mobile = jid.substring(0, 11);
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				// NEW_TASK lets the call screen start even when context is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
			break;
			/**
			 * 发送短信
			 */
		case R.id.sms_btn:
			if(chatType == 0){
				String mobile = jid.substring(0, 11);
				intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
				context.startActivity(intent);
			}
			break;
			/**
			 * 聊天设置
			 */
		case R.id.chat_set_btn:
			intent = new Intent(context, ChatSettingActivity.class);
			// ChatSettingActivity receives the same chatType and jid as extras under these keys.
			intent.putExtra("chatType", chatType);
			intent.putExtra("jid", jid);
			context.startActivity(intent);
			break;

		default:
			break;
		}
		// This sits outside the switch, so every click closes the menu, including clicks that
		// launch nothing.
		dismiss();
	}

	protected PopupDialog(Context context, int chatType, String jid) {
		super(context);
		this.context = context;
		this.chatType = chatType;
		this.jid = jid;
	}
	
}
