/*
 * Shows who will receive a message. The "selected_members" string list from the intent is parsed
 * by ContactDataParser, counted into the title, ordered by ReceiversSortTool.newResort and handed
 * to ReceiversListAdapter. Each sorted contact's fields are also written to the log. Back, from
 * either the title bar or the hardware key, just finishes the activity.
 */
package com.rennodor.officesms.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.TitleBar;
import com.rennodor.officesms.model.tool.ContactDataParser;
import com.rennodor.officesms.model.tool.ReceiversSortTool;
import com.rennodor.officesms.model.tool.SortContact;
import com.rennodor.officesms.ui.adapter.ReceiversListAdapter;

import java.util.ArrayList;

/**
 * 短信接收人列表界面
 *
 */
public class ReceiversListActivity extends Activity {

	private LinearLayout backLayout;	//返回按钮布局
	private TextView titleTxt;		//接收人数量标题
	private ListView receiversList;	//短信接收人列表
	private ReceiversListAdapter adapter;	//短信接收人列表适配器

	private ArrayList<String> membersData;	//联系人数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_receivers_list);

		// findView must run before initData, which writes to titleTxt and receiversList.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		TitleBar titleBar = new TitleBar();
		titleBar.getTitleBarColor(ReceiversListActivity.this);

		findView();
		setListener();
	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		titleTxt = (TextView) findViewById(R.id.tv_title);
		receiversList = (ListView) findViewById(R.id.lv_receivers);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		membersData = intent.getStringArrayListExtra("selected_members");

		ArrayList<com.rennodor.officesms.model.tool.ContactData> resultData = ContactDataParser.parse(membersData);

		// If parsing yields null, the title keeps its layout text and no adapter is set. An empty
		// result shows a count of 0 and leaves the list without an adapter.
		if (resultData != null) {
			// e.g. three parsed contacts give "短信接收人(3人)".
			titleTxt.setText("短信接收人(" + resultData.size() + "人)");
			if (resultData.size() != 0) {
				ReceiversSortTool tool = new ReceiversSortTool();
				// The adapter gets the resorted SortContact list, not the parsed order.
				ArrayList<SortContact> sortedData = tool.newResort(resultData);
				Log.i("size()-------------->", sortedData.size() + "");
				for (SortContact o : sortedData) {
					String memId = o.getMemberId();
					String memName = o.getMemberName();
					String deptFullName = o.getDeptFullName();
					long sort = o.getSort();
					String deptName = o.getDeptName();
					String posi = o.getPosi();
					String orgNum = o.getOrgNum();
					Log.i("memId--->", memId + "");
					Log.i("memName--->", memName + "");
					Log.i("deptFullName--->", deptFullName + "");
					Log.i("sort--->", sort + "");
					Log.i("deptName--->", deptName + "");
					Log.i("posi--->", posi + "");
					Log.i("orgNum--->", orgNum + "");
				}
				adapter = new ReceiversListAdapter(this, sortedData);
				receiversList.setAdapter(adapter);
			}
		}

	}

	/**
	 * 返回
	 */
	private void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();

		}
		// Returns true for every key code, so apart from handling back, other keys also never
		// reach the default handling.
		return true;
	}
}
