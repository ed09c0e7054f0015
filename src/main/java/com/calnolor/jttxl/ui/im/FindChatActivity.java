/*
 * Shows a task's chat history and searches it while the user types. onCreate runs loadChats,
 * initViews, bindListeners and setupAdapter in that order, because the adapter needs both the
 * loaded list and the views. Non-empty text runs search, which queries messageManager and shows
 * either the results or a warning, and clearing the text hides the search panel. Tapping a result
 * maps it by id back to its index in the full list and opens FindChatItemActivity at that index.
 */
package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.adapter.DefaultIMChatAdapter;
import com.calnolor.jttxl.ui.im.adapter.SearchChatAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.ArrayList;
import java.util.Collections;

public class FindChatActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView searchListView, chatListView;
	private SearchChatAdapter searchAdapter;

	private DefaultIMChatAdapter chatAdapter;
	private EditText searchEditText;
	private TextView searchWarnTextView;
	private RelativeLayout chatLayout, searchLayout;

	private String currentNum; // 智能终端号（用户绑定的手机号码）
	private String taskName;
	private String taskId;
	/**
	 * chatEntities is the full sorted history; searchResults holds the latest query's results, and
	 * search-list positions index into it.
	 */
	private ArrayList<ChatEntity> chatEntities, searchResults;
	private MessageManager messageManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_chat_item);
		// If the intent is null, taskId, taskName, currentNum and chatEntities stay null.
		loadChats();
		initViews();
		bindListeners();
		setupAdapter();
	}
	private void setupAdapter() {
		chatAdapter = new DefaultIMChatAdapter(this, chatEntities, taskName, taskId, currentNum);
		chatListView.setAdapter(chatAdapter);
	}
	private void loadChats() {
		messageManager = MessageManager.getInstance(this);
		Intent intent = getIntent();
		if( intent != null ) {
			taskId = intent.getStringExtra("taskId");
			taskName = intent.getStringExtra("taskName");
    		currentNum = intent.getStringExtra("currentNum");
    		chatEntities = (ArrayList<ChatEntity>) messageManager.getChatList(taskId,currentNum);
    		// Sorted by ChatEntity's natural order before any adapter sees the list.
    		Collections.sort(chatEntities);
		}
	}

	private void initViews() {
		chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
		searchListView = (ListView) findViewById(R.id.searchChatListView);
		searchLayout = (RelativeLayout) findViewById(R.id.searchChatLayout);
		searchWarnTextView = (TextView) findViewById(R.id.searchWarnTextView);
		// Returning true consumes every touch on this view, so those touches are not passed on.
		findViewById(R.id.vie).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});

		searchEditText = (EditText) findViewById(R.id.search_texts);
		chatListView = (ListView) findViewById(R.id.chatListView);
	}

	private void bindListeners() {
		searchListView.setOnItemClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				// An empty box only hides the search panel; the previous searchResults stay in the
				// field.
				if (TextUtils.isEmpty(text)) {
				    searchLayout.setVisibility(View.GONE);
				} else {
					search(text.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence text,
					int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	
	/**
	 * A null or blank taskId is replaced by "-1" in the field itself, so later clicks also pass
	 * "-1". Each keystroke builds a new adapter. An empty result or any exception shows the
	 * warning text instead of the list.
	 */
	private void search(String key) {
	    try {
	        searchLayout.setVisibility(View.VISIBLE);
	        if( taskId == null || "".equals(taskId.trim()) ){
	        	taskId = "-1";
	        }
	        searchResults = (ArrayList<ChatEntity>) messageManager.searchChatList(taskId, currentNum, key);
	        if(searchResults != null && searchResults.size() > 0) {
	        	Collections.sort(searchResults);
	        	searchAdapter = new SearchChatAdapter(this, searchResults, currentNum);
	        	searchListView.setAdapter(searchAdapter);
	        	searchListView.setVisibility(View.VISIBLE);
	        	searchWarnTextView.setVisibility(View.GONE);
	        } else {
	        	searchListView.setVisibility(View.GONE);
	        	searchWarnTextView.setVisibility(View.VISIBLE);
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	        searchListView.setVisibility(View.GONE);
	        searchWarnTextView.setVisibility(View.VISIBLE);
	    }
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		// Only clicks on the search list are handled; chatListView gets no item listener here.
		case R.id.searchChatListView:
			Intent intent = new Intent(FindChatActivity.this,FindChatItemActivity.class);
			intent.putExtra("taskId", taskId);
			intent.putExtra("taskName", taskName);
			// currentNum is passed under the "taskPhone" key.
			intent.putExtra("taskPhone", this.currentNum);
			intent.putExtra("position", findChatIndex(position));
			startActivity(intent);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
			break;

		default:
			break;
		}
	}
	/**
	 * Scans every entry and keeps the last index whose id equals the tapped result's id. For ids
	 * [5, 8, 8] and a result with id 8 it returns 2; with no match it returns 0.
	 */
	int findChatIndex(int position){
		int  index = 0 ;
		for(int i = 0 ;i < chatEntities.size() ;i++){
			if(chatEntities.get(i).getId()==searchResults.get(position).getId()){
			index = i;	
			}
		}
		return index;
	}
}
