/*
 * Lists the current mail account's saved contacts from a content provider and lets dialog
 * listeners edit or delete them. onCreate loads each row whose mailfrom matches MailConfigModel's
 * user name into contacts, and Myadapter reads that shared list by position. The edit and delete
 * listeners change the provider, reload contacts and notify the adapter, so the list and the
 * provider stay in step. Loading runs synchronously on the UI thread, between showing and
 * dismissing the progress dialog.
 */
package com.calnolor.jttxl.mail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.EmailUsers;
import com.calnolor.jttxl.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

public class MailConstactsActivity extends Activity {
	/** 联系人 */
	List<EmailUsers> contacts;
	private ListView listView;
	private ProgressDialog progressDialog;
	Uri providerUri = Uri
			.parse("content://com.emailconstantprovider");
	Myadapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_constact);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正加载");
		progressDialog.show();
		// contacts must be filled before initListView, because Myadapter.getCount reads its size
		// as soon as the adapter is attached.
		contacts = loadContacts();
		initListView();
		progressDialog.dismiss();
		registerForContextMenu(listView);
	}
	

	
	
	
	public void back(View v){
		finish();
	}

	final List<EmailUsers> loadContacts() {
		List<EmailUsers> result = new ArrayList<EmailUsers>();

		// Selects rows by the current user name only. Column 0 is read as an int and columns 2 and
		// 3 as strings for the EmailUsers constructor, so the provider must keep those column
		// positions.
		Cursor cursor = getContentResolver().query(providerUri, null,
				"mailfrom=?", new String[] { MailConfigModel.getUserName() }, null);
		try {
			while (cursor.moveToNext()) {
				EmailUsers su = new EmailUsers(cursor.getInt(0), cursor.getString(2),
						cursor.getString(3));
				result.add(su);
			}
		} finally {
			// Closing in finally releases the cursor even if reading a row throws.
			cursor.close();
		}
		return result;
	}


	private void initListView(){
		listView = (ListView) findViewById(R.id.lv_constant);
		adapter = new Myadapter();
		listView.setAdapter(adapter);
		
	}

	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh item view on every call instead of reusing convertView.
			View view = View.inflate(MailConstactsActivity.this,
					R.layout.email_constact_item, null);

			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_address = (TextView) view
					.findViewById(R.id.tv_address);

			EmailUsers su = contacts.get(position);
			tv_name.setText(su.getName());
			tv_address.setText(su.getAddress());
			return view;
		}

	}

	//修改对话框的确定按钮
	static class EditConfirmClickListener implements DialogInterface.OnClickListener{

		/** 联系人名字 */
		String contactName;
		EditText addressInput;
		MailConstactsActivity activity;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ContentValues values = new ContentValues();
			values.put("address", addressInput.getText().toString().trim());
			// Matches on user and contact name, so every row of this user with that name gets the
			// new trimmed address. contactName, addressInput and activity must all be set before
			// the dialog button fires.
			activity.getContentResolver().update(activity.providerUri, values, "mailfrom=? and name=?",
					new String[] { MailConfigModel.getUserName(), contactName });
			activity.contacts = activity.loadContacts();//重新查询一遍contacts
			activity.adapter.notifyDataSetChanged();//刷新listview;
			Toast.makeText(activity, "修改成功", Toast.LENGTH_SHORT).show();

		}

	}

	//删除对话框的确定按钮
	static class DeleteConfirmClickListener implements DialogInterface.OnClickListener{

		/** 联系人名字 */
		String contactName;
		MailConstactsActivity activity;
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Deletes all rows of the current user that have contactName, then reloads contacts so
			// the adapter sees the shortened list.
			activity.getContentResolver().delete(activity.providerUri, "mailfrom=? and name=?",
					new String[] { MailConfigModel.getUserName(), contactName });
			activity.contacts = activity.loadContacts();
			activity.adapter.notifyDataSetChanged();
			Toast.makeText(activity, "删除数据成功", Toast.LENGTH_SHORT).show();
		}

	}

}
