/*
 * Demo screen that runs DbDemoTask database operations from four buttons and shows text the task
 * returns. Each click starts a new task with an operation code. When the task finishes,
 * onPostExecute reads the operation back from the operate entry of the data map.
 */
package com.calnolor.nim.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.nim.asynctack.DbDemoTask;

import java.util.Map;

public class DbDemoActivity extends BaseActivity implements
		android.view.View.OnClickListener
{
	TextView resultText;
	Button addMsgButton;
	Button deleteMsgButton;
	Button addContactsButton;
	Button queryMsgButton;

	@Override
	public void onClick(View view)
	{
		// Operation codes by button: add contacts 1, add message 2, query messages 3, delete
		// message 4; each click creates a fresh task.
		switch (view.getId())
		{
		case R.id.add_msg_data_button:
			new DbDemoTask(this).start2(2);
			break;
		case R.id.delete_msg_data_button:
			new DbDemoTask(this).start2(4);
			break;
		case R.id.add_contacts:
			new DbDemoTask(this).start2(1);
			break;
		case R.id.query_msg_data_button:
			new DbDemoTask(this).start2(3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_db_demo);

		addMsgButton = ((Button) findViewById(R.id.add_msg_data_button));
		deleteMsgButton = ((Button) findViewById(R.id.delete_msg_data_button));
		addContactsButton = ((Button) findViewById(R.id.add_contacts));
		queryMsgButton = ((Button) findViewById(R.id.query_msg_data_button));
		resultText = ((TextView) findViewById(R.id.calculation_result_show_textview));

		addMsgButton.setOnClickListener(this);
		deleteMsgButton.setOnClickListener(this);
		addContactsButton.setOnClickListener(this);
		queryMsgButton.setOnClickListener(this);
	}

	@Override
	public void onPostExecute(int result, Map<String, Object> data)
	{
		// Only a result of 1 is handled, and only operations 3 and 4, query and delete, put their
		// tvShowText into the result view.
		if (result == 1)
		{
			int operate = (Integer) data.get("operate");

			if (operate == 3 || operate == 4)
			{
				String msg = (String) data.get("tvShowText");
				resultText.setText(msg);
			}
		}
	}
}
