/*
 * Searches sent messages by their text. initData loads every record once and keeps those with
 * draft flag "0". Each edit of the search box reruns search, which matches the space-free keyword
 * against that cached content and groups the hits by receiver string. For each group it asks the
 * database again and shows the first matching record returned. Tapping a result opens
 * EditOfficeSmsActivity with that group's receivers, without waiting for a result.
 */
package com.rennodor.officesms.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.TitleBar;
import com.rennodor.officesms.model.bean.vo.SmsHistoryItem;
import com.rennodor.officesms.model.dao.SmsDbService;
import com.rennodor.officesms.model.dao.SmsRec;
import com.rennodor.officesms.ui.adapter.SendSmsHistoryAdapter;

import java.util.ArrayList;

/**
 * 短信历史搜索界面
 *
 */
public class SearchSmsActivity extends Activity {

	private Context ctx;
	private EditText inputEdt;	//输入框
	private TextView cancelTxt;	//取消按钮
	private ListView smsHistoryList;		//短信历史列表
	private SendSmsHistoryAdapter historyAdapter;	//短信历史列表适配器
	private ArrayList<SmsHistoryItem> historyItems;	//短信历史数据
	private SmsDbService smsDbService;
	/**
	 * After initData this holds only non-draft records. search reads it but never reloads it, so
	 * it reflects the state when the screen opened.
	 */
	private ArrayList<SmsRec> smsRecs;	//所有短信息列表（用于搜索）

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_sms);
		ctx = this;

		initView();
		// initView runs first because initData attaches the adapter to smsHistoryList.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		TitleBar titleBar = new TitleBar();
		titleBar.getTitleBarColor(SearchSmsActivity.this);

		findView();
		setListener();
	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		inputEdt = (EditText) findViewById(R.id.et_search);
		cancelTxt = (TextView) findViewById(R.id.tv_cancel);
		smsHistoryList = (ListView) findViewById(R.id.lv_search_result);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		inputEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every text change, deletions included, so the results follow the current
				// text.
				search(s.toString());
			}
		});

		cancelTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		//短信历史列表项点击事件
		smsHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ctx, EditOfficeSmsActivity.class);

				// e.g. receivers "A,B" open the editor with ["A","B"]; position indexes
				// historyItems in its current display order.
				SmsHistoryItem item = historyItems.get(position);
				String receiversTxt = item.getReceivers();
				String[] contactsArr = receiversTxt.split(",");
				ArrayList<String> namesList = new ArrayList<String>();
				for (String name : contactsArr) {
					namesList.add(name);
				}
				intent.putStringArrayListExtra("selected_members", namesList);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		smsDbService = new SmsDbService(this);
		smsRecs = smsDbService.queryAllSms();
		// With no records the method returns before historyItems and historyAdapter are created;
		// search then creates them itself.
		if (smsRecs == null || (smsRecs != null && smsRecs.size() == 0)) {
			return;
		}
		ArrayList<SmsRec> newRecs = new ArrayList<SmsRec>();
		for (SmsRec rec : smsRecs) {
			// Only flag "0" is searchable; drafts and any other flag value are left out.
			if (rec.getDraftFlag().equals("0")) {	//短信息非草稿
				newRecs.add(rec);
			}
		}
		smsRecs = newRecs;
		historyItems = new ArrayList<SmsHistoryItem>();
		historyAdapter = new SendSmsHistoryAdapter(SearchSmsActivity.this, historyItems);
		smsHistoryList.setAdapter(historyAdapter);
	}

	/**
	 * Message what 1 raises the keyboard for inputEdt; other values are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					showSoftInputFromWindow(SearchSmsActivity.this,
							inputEdt);
					break;
				default:
					break;
			}
		}
	};

	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// Focusing the field first makes it the input target for the keyboard that ALWAYS_VISIBLE
		// asks the window to show.
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	private void back() {
		finish();
	}

	private void search(String key) {
		// Old results are cleared and the adapter notified first, so a keyword that returns early
		// leaves an empty list.
		if (historyItems == null) {
			historyItems = new ArrayList<SmsHistoryItem>();
		} else {
			historyItems.clear();
		}
		if (historyAdapter == null) {
			historyAdapter = new SendSmsHistoryAdapter(SearchSmsActivity.this, historyItems);
		}
		historyAdapter.notifyDataSetChanged();

		if (key == null) {	//如果搜索关键字为null则返回
			return;
		}

		// Removes all spaces, e.g. " hi there" becomes "hithere". Matching then uses contains on
		// unmodified content, so content with spaces between those letters won't match.
		key = key.replace(" ", "");	//去除所有空格
		if (key.length() == 0) {    //如果搜索关键字为空则返回
			return;
		}

		if (smsRecs == null || (smsRecs != null && smsRecs.size() == 0)) {  //如果搜索列表源为null或空则返回
			return;
		}
		ArrayList<SmsRec> searchedRecs = new ArrayList<SmsRec>();
		for (SmsRec rec : smsRecs) {
			String content = rec.getContent();

			if (content.contains(key)) {
				searchedRecs.add(rec);
			}
		}

		// Distinct receiver strings, kept in first-hit order; several matching messages to the
		// same receivers yield one group.
		ArrayList<String> receiversTxts = new ArrayList<String>();
		for (SmsRec rec : searchedRecs) {
			String receiver = rec.getReceivers();
			if (!receiversTxts.contains(receiver)) {
				receiversTxts.add(receiver);
			}
		}

		if (receiversTxts == null || (receiversTxts != null && receiversTxts.size() == 0)) {
			return;
		}

		ArrayList<SmsRec> resultGroupRecs = new ArrayList<SmsRec>();
		for (String str : receiversTxts) {
			// Each group is fetched again from the database, and this lookup is not filtered by
			// draft flag here.
			ArrayList<SmsRec> er = smsDbService.querySmsByReceivers(str);
			if (er == null || (er != null && er.size() == 0)) {
				continue;
			}
			int newestIndex = -1;
			// Takes the first record, in the returned order, whose content contains the key; a
			// group with no match adds nothing.
			for (int i = 0; i < er.size(); i++) {
				SmsRec s = er.get(i);
				String c = s.getContent();
				if (c.contains(key)) {
					newestIndex = i;
					break;
				}
			}
			if (newestIndex != -1) {
				resultGroupRecs.add(er.get(newestIndex));
			}
		}

		for (SmsRec rec : resultGroupRecs) {
			SmsHistoryItem smsHistoryItem = new SmsHistoryItem();
			smsHistoryItem.setContent(rec.getContent());
			smsHistoryItem.setLastestEditTime(Long.parseLong(rec.getLastestEditTime()));
			smsHistoryItem.setReceivers(rec.getReceivers());
			smsHistoryItem.setSmsType(SmsHistoryItem.SmsType.NORMAL);
			// Inserting at 0 puts the last group processed at the top. No sort follows, and every
			// item is marked NORMAL.
			historyItems.add(0, smsHistoryItem);
		}


		historyAdapter.notifyDataSetChanged();
	}
}
