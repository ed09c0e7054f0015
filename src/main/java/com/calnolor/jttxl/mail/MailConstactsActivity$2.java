package com.calnolor.jttxl.mail;

import android.content.DialogInterface;
import android.widget.Toast;

import com.calnolor.jttxl.mail.model.MailConfigModel;

//删除对话框的确定按钮
class DD implements DialogInterface.OnClickListener{
	
	/** 联系人名字 */
	String contactName;
	MailConstactsActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Deletes every row of the current user that has this name, not one chosen row.
		activity.getContentResolver().delete(activity.providerUri, "mailfrom=? and name=?",
				new String[] { MailConfigModel.getUserName(), contactName });
		// Reloads and then notifies, the same order as the edit dialog.
		activity.contacts = activity.loadContacts();
		activity.adapter.notifyDataSetChanged();
		Toast.makeText(activity, "删除数据成功", Toast.LENGTH_SHORT).show();
	}
	
}
