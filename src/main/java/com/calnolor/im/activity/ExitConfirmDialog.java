/*
 * Builds the title-less exit dialog for the group chat. OK marks the group "1" and opens group
 * selection, and Cancel marks it "-1"; both handlers dismiss the dialog and finish the chat
 * activity.
 */
package com.calnolor.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * 退出消息或者（取消选人退出）对话框
 */
public class ExitConfirmDialog extends Dialog
{
	final GroupChattingActivity activity;
	private Button confirmButton = null;
    private Button cancelButton = null;
	public ExitConfirmDialog(GroupChattingActivity activity,Context context)
	{
		// The dialog attaches to the given context, while activity is kept separately so the
		// button listeners can update and finish it.
		super(context);
		this.activity = activity;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout's own shape show without the default
		// dialog frame.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.exit);
        confirmButton = (Button)findViewById(R.id.ok);
        cancelButton = (Button)findViewById(R.id.cancel);
        confirmButton.setOnClickListener(new ExitToGroupListener(this));
        cancelButton.setOnClickListener(new ExitDiscardListener(this));
    }
}
