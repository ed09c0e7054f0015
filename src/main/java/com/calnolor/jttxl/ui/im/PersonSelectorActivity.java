/*
 * Shows the members of a chat so one can be picked for an @-mention and returned to the caller.
 * onCreate binds views and listeners, then loadPersons builds the member list once from either the
 * stored chat record or a phone list passed in the intent, always leaving out the current user.
 * The search box filters that fixed list as the user types, and the back key and edit button step
 * out of search mode before closing. returnSelected sends the chosen name and phone back with
 * result code 11001.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.adapter.PersonSelectorAdpater;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择提醒的人
 */
public class PersonSelectorActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout topSearchLayout;
	private LinearLayout editButton;
	private LinearLayout searchLayout;
	EditText searchEditText;
	TextView detailTitle;
	private PersonSelectorAdpater adapter;

	/**
	 * The persons list is filled once by loadPersons and is the source for every filter pass.
	 */
	private MessageManager messageManager;
	private String taskId;
	 ACache cache;
	 WeixinService weixinService;
	 private ArrayList<String> selectedPhones;

	List<WeixinInfo> persons = new ArrayList<WeixinInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weixin_im_selector);
		cache = ACache.getInstance(this);
		weixinService = new WeixinService();
		messageManager = MessageManager.getInstance(this);

		// 初始化布局控件
		bindViews();
		bindListeners();

		loadPersons();
	}

	
	private void loadPersons() {
		taskId = getIntent().getStringExtra("taskId");
		String memberId=LoginUtil.getCurrentMemberId(ctx);
		// The stored chat for this taskId decides where the member phones come from.
		ChatListInfo chatListDto=messageManager.getChatListInfo(taskId, memberId);
		selectedPhones=new ArrayList<String>();
		if(chatListDto!=null){
			// 已有会话：取会话中除自己外的成员
			String fromPhone=chatListDto.getReserve1();
			// reserve1 holds a comma-separated phone list; e.g. "138,me,,139" with memberId "me"
			// yields 138 and 139, since blanks and self are dropped.
			String[] phones=fromPhone.split(",");
			for(String phone:phones){
				if(phone!=null&&!"".equals(phone)){
					if(!phone.equals(memberId)){
						selectedPhones.add(phone);
					}
				}
			}
		}else{
			// 无会话：取传入的号码
			String newMemberPhone=getIntent().getStringExtra("taskPhone");
			String[] phones=newMemberPhone.split(",");
			for(String phone:phones){
				if(!phone.equals(memberId))
				selectedPhones.add(phone);
			}
		}
		for(String phone:selectedPhones){
			WeixinInfo weixinInfo =weixinService.getMemberDetail(phone);
			// Phones with no member record are left out of the list.
			if(weixinInfo !=null){
				persons.add(weixinInfo);
			}
		}
		adapter = new PersonSelectorAdpater(persons, this);
		listView.setAdapter(adapter);
	}

	/**
	 * Keeps members whose phone, name, full spelling or initials contain the text as a
	 * case-sensitive substring; an empty string restores the full list. An entry that throws while
	 * matching is logged and left out, and the rest are still checked.
	 */
	private void filterPersons(String s)
	{
		List<WeixinInfo> newList= new ArrayList<WeixinInfo>();
		if(s.length()>0){
		for(WeixinInfo weixinInfo:persons){
			try {
				if(weixinInfo.getTelNum().contains(s)||weixinInfo.getMemberName().contains(s)
						||weixinInfo.getSpell().contains(s)||weixinInfo.getFirstSpell().contains(s)){
					newList.add(weixinInfo);
					}
			} catch (Exception e) {
				LogFileUtil.getInstance().handleException(e);
			}
			}
		adapter.replaceItems(newList);
		}else{
			adapter.replaceItems(persons);
		}
		adapter.notifyDataSetChanged();
	}

	private void bindListeners()
	{
		topSearchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示键盘
				searchLayout.setVisibility(View.VISIBLE);
				topSearchLayout.setVisibility(View.GONE);
				detailTitle.setVisibility(View.GONE);
				searchEditText.requestFocus();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        // Opens the soft keyboard for the search box that was just made visible.
		        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                try
                {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Keyboard hiding is wrapped so a failure there still lets the button reset
                    // search mode or close.
                    imm.hideSoftInputFromWindow(PersonSelectorActivity.this.getCurrentFocus().getApplicationWindowToken(),0);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
				// A hidden title means search mode is active, so the button leaves search mode
				// instead of closing.
				if (detailTitle.getVisibility() == View.GONE)
				{
					searchLayout.setVisibility(View.GONE);
					topSearchLayout.setVisibility(View.VISIBLE);
					detailTitle.setVisibility(View.VISIBLE);
					// Clearing the text also fires the watcher, which restores the full list.
					searchEditText.setText("");
				}
				else
				{
					finish();
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Filters on every keystroke, including programmatic clears.
				filterPersons(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{

			}

		});

	}  
	public void returnSelected(String name, String phone){
		Intent intent = new Intent();
		intent.putExtra("at_name", name);
		intent.putExtra("at_phone", phone);
		intent.putExtra("at_phoneT", "[@" + phone + "]");
		
		setResult(11001, intent);
		finish();
	}

	private void bindViews()
	{
		topSearchLayout = (LinearLayout) findViewById(R.id.ll_topsearch);
		topSearchLayout.setVisibility(View.VISIBLE);
		editButton = (LinearLayout) findViewById(R.id.btn_edit);
		listView = (ListView) findViewById(R.id.lv_list);

		searchLayout = (LinearLayout) findViewById(R.id.lineaSearch);
		searchEditText = (EditText) findViewById(R.id.search_text);
		detailTitle = (TextView) findViewById(R.id.detail_title);
		detailTitle.setText("选择提醒的人");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back works in three stages: clear any search text, then leave search mode, then close;
		// the event is consumed in each case.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			if (searchEditText.getText() != null && !"".equals(searchEditText.getText().toString().trim()))
			{
				searchEditText.setText("");
			}
			else if (detailTitle.getVisibility() == View.GONE)
			{
				searchLayout.setVisibility(View.GONE);
				topSearchLayout.setVisibility(View.VISIBLE);
				detailTitle.setVisibility(View.VISIBLE);
				searchEditText.setText("");
			}
			else
			{
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
