/*
 * Shows a confirmation dialog with no title and a transparent window background, displaying the
 * given message and a confirm button. Confirming deletes the stored group by its id, sends event
 * 4098 through VenusActivity and finishes the hosting activity.
 */
package com.calnolor.im.util;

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

import com.calnolor.im.db.IMSQLiteTemplate;
import com.calnolor.video.VenusActivity;

public class DialogUtil extends Dialog implements View.OnClickListener {
	private IMSQLiteTemplate dbTemplate;
	public Context context;
	private Button confirmButton;
	private String groupId;
	private TextView messageView;
	private String message;

	public DialogUtil(Context context, String message,
			IMSQLiteTemplate dbTemplate, String groupId) {
		super(context);
		this.context = context;
		this.message = message;
		this.dbTemplate = dbTemplate;
		this.groupId = groupId;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			break;
		// The context passed to the constructor must be an Activity, because this branch casts it
		// in order to finish it.
		case R.id.dialog_confirm:
			IMSQLiteTemplate.deleteGroup(this.groupId);
			VenusActivity.getInstance()
					.nativesendeventstring(4098, "");
			((Activity) this.context).finish();
			break;
		}
		// Runs for every click, so the dialog closes whether or not the confirm branch ran.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog);
		this.messageView = ((TextView) findViewById(R.id.b_dialog_message));
		this.messageView.setText(this.message);
		this.confirmButton = ((Button) findViewById(R.id.dialog_confirm));
		this.confirmButton.setOnClickListener(this);
	}
}
