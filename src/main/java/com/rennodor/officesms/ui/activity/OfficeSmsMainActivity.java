/*
 * Main screen of the office SMS feature. It stores the caller's user, corp, phone and signature
 * extras in Common, lists the rows returned by queryAllGrpNewestSms, and leads on to search,
 * editing or creating a message. Creating a message first checks permission on a worker thread;
 * the handler then opens contact selection. The picked names come back through onActivityResult
 * and open EditOfficeSmsActivity. When editing returns RESULT_OK the list is reloaded from the
 * database.
 */
package com.rennodor.officesms.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennodor.library_officesms.R;
import com.rennodor.officesms.TitleBar;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.bean.to.req.QuerySmsPmsnReqBody;
import com.rennodor.officesms.model.bean.to.resp.QuerySmsPmsnResp;
import com.rennodor.officesms.model.bean.vo.SmsHistoryItem;
import com.rennodor.officesms.model.dao.SmsDbService;
import com.rennodor.officesms.model.dao.SmsRec;
import com.rennodor.officesms.model.tool.SmsListSortTool;
import com.rennodor.officesms.ui.adapter.SendSmsHistoryAdapter;
import com.rennodor.officesms.ui.view.CustomLoadingDialog;
import com.rennodor.officesms.ui.view.Toaster;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 共享办公消息主界面
 *
 * 此处的用户id、用户名称、用户号码需调用方传来
 *
 */
public class OfficeSmsMainActivity extends Activity {

	/**
	 * Same object as this; kept so the anonymous listeners and the handler can pass the activity
	 * as a Context.
	 */
	private Activity activity;

	private LinearLayout backLayout;		//返回按钮布局
	private LinearLayout searchLayout;		//搜索按钮布局
	private ListView smsHistoryList;		//短信历史列表
	private SendSmsHistoryAdapter historyAdapter;	//短信历史列表适配器
	private ArrayList<SmsHistoryItem> historyItems;	//短信历史数据
	private RelativeLayout emptTipLayout;	//空提示语布局
	private TextView createSmsTxt;			//创建短信按钮

	/**
	 * Request codes are told apart in onActivityResult: contact selection is handled only when
	 * resultCode is 4, and editing only on RESULT_OK.
	 */
	private final int REQ_SELECT_CONTACT = 10011;	//选择联系人请求码
	private final int REQ_EDIT_SMS = 10012;	//编辑短信息请求码

	private CustomLoadingDialog loadingDialog;	//加载框

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_office_sms_main);
		activity = this;

		// initView must run first, because initData sets the adapter on smsHistoryList, which
		// findView assigns.
		initView();
		initData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		TitleBar titleBar = new TitleBar();
		titleBar.getTitleBarColor(OfficeSmsMainActivity.this);

		findView();
		setListener();
	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);
		smsHistoryList = (ListView) findViewById(R.id.lv_record);
		emptTipLayout = (RelativeLayout) findViewById(R.id.iv_empt_tip);
		createSmsTxt = (TextView) findViewById(R.id.tv_create_sms);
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

		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchSmsActivity.class);
				startActivity(intent);
			}
		});

		createSmsTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewSms();
			}
		});

		smsHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(activity, EditOfficeSmsActivity.class);

				// position indexes historyItems directly. Receivers are stored as one comma-joined
				// string, e.g. "A,B" becomes ["A","B"] for the editor.
				SmsHistoryItem item = historyItems.get(position);
				String receiversTxt = item.getReceivers();
				String[] contactsArr = receiversTxt.split(",");
				ArrayList<String> namesList = new ArrayList<String>();
				for (String name : contactsArr) {
					namesList.add(name);
				}
				intent.putStringArrayListExtra("selected_members", namesList);
				// Started for a result so that a RESULT_OK return from editing triggers
				// refreshData.
				startActivityForResult(intent, REQ_EDIT_SMS);
			}
		});
	}

	/**
	 * 新建短信
	 */
	private void createNewSms() {
		// A new dialog is made on every tap; queryPmsnHandler dismisses whichever one this field
		// holds when the reply arrives.
		loadingDialog = new CustomLoadingDialog(activity, R.style.dialogNeed, "");
		loadingDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				//检查用户权限
				QuerySmsPmsnReqBody reqBody = new QuerySmsPmsnReqBody();
				reqBody.setUserId(Common.userId);
				reqBody.setCorpId(Common.corpId);
				// Blocking call made off the UI thread. Its JSON string, which may be null, is
				// posted to queryPmsnHandler, which was created on the main thread along with the
				// activity, so its callback runs there.
				String jsonStr = OfficeSmsInterfaceService.getListener().querySmsPermission("14004", reqBody);
				Message msg = new Message();
				msg.obj = jsonStr;
				queryPmsnHandler.sendMessage(msg);
			}
		}).start();
	}

	private Handler queryPmsnHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			//响应码0000代表成功
			loadingDialog.dismiss();
			String jsonStr = (String) msg.obj;
			// A null or empty reply counts as a failed query; the dialog has already been
			// dismissed in either case.
			if (jsonStr == null || jsonStr != null && jsonStr.length() == 0) {
				Toaster.show(activity, "查询失败");
			} else {
				Log.i("jsonStr--->", jsonStr + "");
				Gson gson = new GsonBuilder().create();
				QuerySmsPmsnResp querySmsPmsnResp = gson.fromJson(jsonStr, QuerySmsPmsnResp.class);
				if (querySmsPmsnResp != null) {
					// Only response code "0000" opens contact selection, with an empty
					// preselection. Any other code shows the server's description as a toast. A
					// null parse result shows nothing.
					if (querySmsPmsnResp.getResponse_code().equals("0000")) { //查询权限的响应
						ArrayList<String> selectedContacts = new ArrayList<String>();
						OfficeSmsInterfaceService.getListener().selectContact(activity, REQ_SELECT_CONTACT, selectedContacts);
					} else {
						Toaster.show(activity, "" + querySmsPmsnResp.getResponse_desc());
					}
				}
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// more here.
			return false;
		}
	});

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		//此处的用户id、用户名称、用户号码需调用方传来
		String userId = intent.getStringExtra("user_id");
		String userName = intent.getStringExtra("user_name");
		String corpId = intent.getStringExtra("corp_id");
		String userPhoneNum = intent.getStringExtra("user_PHONE");
		// Common.smsSignatures changes only when the "sign" extra is present; otherwise any
		// earlier value stays.
		String sign = "";
		if (intent.hasExtra("sign")) {	//若含短信签名键
			sign = intent.getStringExtra("sign");
			Common.smsSignatures = sign;
		}

		// These statics are read later; for example, userId and corpId go into the permission
		// request in createNewSms. Missing extras store null.
		Common.userId = userId;
		Common.corpId = corpId;
		Common.phoneNum = userPhoneNum;
		Common.userName = userName;

		historyItems = new ArrayList<SmsHistoryItem>();
		historyAdapter = new SendSmsHistoryAdapter(OfficeSmsMainActivity.this, historyItems);
		smsHistoryList.setAdapter(historyAdapter);

		refreshData();
	}

	/**
	 * 刷新短信历史列表
	 */
	private void refreshData() {
		// Clears before reloading so that repeated calls after editing don't duplicate entries.
		historyItems.clear();

		SmsDbService smsDbService = new SmsDbService(this);
		ArrayList<SmsRec> smsList = smsDbService.queryAllGrpNewestSms();
		if (smsList != null) {
			Log.i("list.size--->", smsList.size() + "");
			for (SmsRec smsRec : smsList) {
				SmsHistoryItem smsHistoryItem = new SmsHistoryItem();
				smsHistoryItem.setContent(smsRec.getContent());
				// The stored edit time is text and must parse as a long, or NumberFormatException
				// is thrown.
				smsHistoryItem.setLastestEditTime(Long.parseLong(smsRec.getLastestEditTime()));
				smsHistoryItem.setReceivers(smsRec.getReceivers());
				// Only a draft flag of "1" marks a draft; any other value is shown as a normal
				// message.
				if (smsRec.getDraftFlag().equals("1")) {
					smsHistoryItem.setSmsType(SmsHistoryItem.SmsType.DRAFT);
				} else {
					smsHistoryItem.setSmsType(SmsHistoryItem.SmsType.NORMAL);
				}
				// Inserting at 0 reverses the query order. The stable sort below then sets the
				// final order, and ties keep that reversed order.
				historyItems.add(0, smsHistoryItem);
			}

			Collections.sort(historyItems, new SmsListSortTool());
			historyAdapter.notifyDataSetChanged();
		}

		// Runs even when the query returned null, so an empty or failed load shows the empty tip
		// instead of the list.
		if (historyItems.size() == 0) {
			smsHistoryList.setVisibility(View.GONE);
			emptTipLayout.setVisibility(View.VISIBLE);
		} else {
			smsHistoryList.setVisibility(View.VISIBLE);
			emptTipLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);


		// Contact selection reports success with result code 4 rather than RESULT_OK. An empty or
		// absent "sendNames" list opens nothing.
		if (resultCode == 4) {	//选择联系人界面返回
			switch (requestCode) {
				case REQ_SELECT_CONTACT:
					ArrayList<String> members = intent.getStringArrayListExtra("sendNames");
					if (members != null && members.size() > 0) {
						Intent editIntent = new Intent(activity, EditOfficeSmsActivity.class);
						editIntent.putStringArrayListExtra("selected_members", members);
						startActivityForResult(editIntent, REQ_EDIT_SMS);
					}
					break;
			}
		} else if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQ_EDIT_SMS:	//编辑短信息界面返回
					refreshData();
					break;
			}
		}
	}

	/**
	 * 返回
	 */
	private void back() {
		finish();
	}
}
