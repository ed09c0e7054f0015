/*
 * Shows how one office SMS was delivered, split into three tabs: succeeded, failed and still
 * sending. onCreate builds the tabs with plain titles and then calls refreshData, which shows a
 * loading dialog and queries the status on a worker thread. The result string is passed to
 * queryStatusHandler on the main thread. The handler parses the JSON, rebuilds the tabs with a
 * count in each title and puts the three member lists into the static fields of Common. It then
 * sends the broadcast "action_update_send_status" so that listeners for that action can read the
 * lists again.
 */
package com.rennodor.officesms.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rennodor.library_officesms.R;
import com.rennodor.officesms.TitleBar;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.bean.to.req.QuerySendStatusReqBody;
import com.rennodor.officesms.model.bean.to.resp.QuerySmsStatusResult;
import com.rennodor.officesms.ui.fragment.SendFailStatusFragment;
import com.rennodor.officesms.ui.fragment.SendSuccStatusFragment;
import com.rennodor.officesms.ui.fragment.SendingStatusFragment;
import com.rennodor.officesms.ui.view.CustomLoadingDialog;
import com.rennodor.officesms.ui.view.Toaster;

import java.util.ArrayList;

public class SmsSendStatusActivity extends FragmentActivity {

	private LinearLayout backLayout;
	private LinearLayout refreshLayout;
	/**
	 * Kept in the same order as titleArr, so index i pairs a fragment with its title: 0 succeeded,
	 * 1 failed, 2 sending. curIndex uses the same numbering.
	 */
	private Class<?>[] fragmentArray = new Class<?>[] {
			SendSuccStatusFragment.class, SendFailStatusFragment.class,
			SendingStatusFragment.class };
	private String[] titleArr;
	private Context ctx;
	private CustomLoadingDialog loadingDialog;
	/**
	 * Index of the tab to select again after the tabs are rebuilt. It starts at 0, the success
	 * tab.
	 */
	private int curIndex = 0;
	/**
	 * Static, so each onCreate replaces it with the tab host of the newest instance.
	 */
	public static FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * While true, tab-change events leave curIndex alone. This matters because clearAllTabs,
	 * addTab and setCurrentTab fire those events during a rebuild. Only the refresh click sets it,
	 * and nothing here clears it, so after a manual refresh later tab switches no longer update
	 * curIndex.
	 */
	private boolean isRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_send_status);

		ctx = this;

		// These first titles are also the first tab ids. After a refresh they become ids such as
		// "成功(3)", which is why the tab listener matches on prefixes.
		titleArr = new String[] { "成功", "失败", "发送中" };

		initView();
		initData();
	}

	private void initData() {
		refreshData();
	}

	private void initView() {
		new TitleBar().getTitleBarColor(this);

		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup needs the android.R.id.tabhost view and the R.id.realtabcontent container from the
		// layout. Fragments are attached into that container through the support fragment manager.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArr[i]).setIndicator(
					getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);

		}
		// startsWith matches both the plain ids and the counted ids. For example "失败(2)" gives
		// curIndex 1. An id matching no prefix keeps the old index.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Log.i("tabId--->", "" + tabId);
				if (!isRefresh) {
					if (tabId.startsWith("成功")) {
						curIndex = 0;
					} else if (tabId.startsWith("失败")) {
						curIndex = 1;
					} else if (tabId.startsWith("发送中")) {
						curIndex = 2;
					}
				}
			}
		});

		refreshLayout = (LinearLayout) findViewById(R.id.ll_refresh);
		// Sets isRefresh before querying, so rebuilding the tabs cannot overwrite the saved tab
		// index.
		refreshLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isRefresh = true;
				refreshData();
			}
		});

		backLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * @Description: 获取Tabhost 标题项布局
	 */
	private View getTabItemView(int index) {

		// Reads titleArr at the time of the call, so titleArr must hold the new titles before the
		// tabs are re-added. The handler assigns it first for this reason.
		View view = layoutInflater.inflate(R.layout.view_top_tab_item, null);
		TextView txt = (TextView) view.findViewById(R.id.tv_status_title);
		txt.setText(titleArr[index]);
		return view;
	}

	/**
	 * Each call makes and shows a new dialog and stores it in loadingDialog. The handler dismisses
	 * whatever that field refers to when a result arrives.
	 */
	private void refreshData() {
		loadingDialog = new CustomLoadingDialog(ctx, R.style.dialogNeed,
				"正在查询办公短信状态...");
		loadingDialog.show();

		// Read on the main thread before the worker starts and captured as final. If the intent
		// has no "sms_no" extra, the request goes out with null.
		final String smsNo = getIntent().getStringExtra("sms_no");

		// The service call runs off the main thread. Its reply reaches the UI only through
		// queryStatusHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				QuerySendStatusReqBody body = new QuerySendStatusReqBody();
				body.setUserId(Common.userId);
				body.setSmsNo(smsNo);

				String resultStr = OfficeSmsInterfaceService.getListener()
						.querySmsSendStatus("14003",
								body);

				// The raw reply, possibly null, travels in msg.obj. Parsing and all view work wait
				// until the handler runs on the main thread.
				Message msg = new Message();
				msg.obj = resultStr;
				queryStatusHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main looper. Returning false
	 * lets the Handler's own handleMessage run after this callback.
	 */
	private Handler queryStatusHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			loadingDialog.dismiss();

			String jsonStr = (String) msg.obj;
			// A null or zero-length reply shows a failure toast and changes neither the tabs nor
			// Common.
			if (jsonStr == null || (jsonStr != null && jsonStr.length() == 0)) {
				Toaster.show(ctx, "查询失败");
			} else {
				GsonBuilder gb = new GsonBuilder();
				Gson gson = gb.create();
				QuerySmsStatusResult result = gson.fromJson(jsonStr,
						QuerySmsStatusResult.class);
				if (result != null) {
					ArrayList succList = result.getSuccList();
					ArrayList waitList = result.getWaitList();
					ArrayList failList = result.getFailList();

					// Puts the list sizes into the titles. For example, 3 succeeded, 1 failed and
					// 0 waiting give "成功(3)", "失败(1)" and "发送中(0)". The order follows
					// fragmentArray, so the fail count comes second even though waitList was read
					// before failList.
					titleArr = new String[] { "成功(" + succList.size() + ")",
							"失败(" + failList.size() + ")",
							"发送中(" + waitList.size() + ")" };

					int count = fragmentArray.length;
					// The indicator views are inflated with fixed text, so the only way to show
					// new counts is to remove and re-add every tab.
					mTabHost.clearAllTabs();
					for (int i = 0; i < count; i++) {
						TabHost.TabSpec tabSpec = mTabHost.newTabSpec(titleArr[i])
								.setIndicator(getTabItemView(i));
						mTabHost.addTab(tabSpec, fragmentArray[i], null);
					}
					// Selects the tab that was current before the rebuild, using the index kept by
					// the tab listener.
					mTabHost.setCurrentTab(curIndex);

					Log.i("succList--->", "" + succList);
					Log.i("waitList--->", "" + waitList);
					Log.i("failList--->", "" + failList);

					// 设置给常量类
					Common.sendingMembers = waitList;
					Common.failMembers = failList;
					Common.succMembers = succList;

					// 发送广播
					Intent intent = new Intent("action_update_send_status");
					// A broadcast built from the action string alone, with no extras. The data is
					// in the static fields of Common.
					sendBroadcast(intent);

				} else {
					Toaster.show(ctx, "查询失败");
				}

			}
			return false;
		}
	});

	private void back() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls finish through back().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		// Returns true for every key code, so the activity passes on no key events to the default
		// handling.
		return true;
	}
}
