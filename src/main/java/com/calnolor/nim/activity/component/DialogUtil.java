package com.calnolor.nim.activity.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.nim.manager.SystemManager;
import com.calnolor.video.VenusActivity;

/**
 * Confirmation dialog that deletes the group named by content, notifies the native layer and
 * closes the hosting activity.
 */
public class DialogUtil extends Dialog implements View.OnClickListener{
	public Context context;	
	private Button confirmButton; // 确定按钮
	private String content;	
	private TextView messageView;	
	private String message;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Confirm path: the group deletion runs before the native event and finish, then control continues
		// into default, so the dialog is also dismissed.
		case 2131165312://确定：通知原生层并关闭当前页面
			SystemManager.getInstance().dbFactory.chatMsgDAO.deleteGroup(content);
			VenusActivity.getInstance().nativesendeventstring(4098, "");
			((Activity)context).finish();
		default:
			dismiss();
		}
		
	}
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window.FEATURE_NO_TITLE must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout draw its own frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(2130903059); 	
		messageView = (TextView) findViewById(2131165309);
		// message is read here, so it must be set before the dialog is first shown.
		messageView.setText(message);
		
		this.confirmButton = (Button) findViewById(2131165312);
		this.confirmButton.setOnClickListener(this);		
	}

	protected DialogUtil() {
		super(null);
	}
}
