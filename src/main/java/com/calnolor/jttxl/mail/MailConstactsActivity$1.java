package com.calnolor.jttxl.mail;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.calnolor.jttxl.mail.model.MailConfigModel;

//修改对话框的确定按钮
class ED implements DialogInterface.OnClickListener{
	
	/** 联系人名字 */
	String contactName;
	EditText addressInput;
	MailConstactsActivity activity;
	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put("address", addressInput.getText().toString().trim());
		// Rows are matched by owner and contact name, so every contact of this user with the same
		// name gets the new address.
		activity.getContentResolver().update(activity.providerUri, values, "mailfrom=? and name=?",
				new String[] { MailConfigModel.getUserName(), contactName });
		// The list is reloaded before notifying the adapter, so the adapter sees the updated rows.
		activity.contacts = activity.loadContacts();//重新查询一遍contacts
		activity.adapter.notifyDataSetChanged();//刷新listview;
		Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();
		
	}
	
}
