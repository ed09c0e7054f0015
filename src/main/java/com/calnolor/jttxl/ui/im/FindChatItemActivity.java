/*
 * Opens a task's full chat history scrolled to a given position. initList reads the extras, falls
 * back to taskId "-1", loads the list by taskId and taskPhone, sorts it, and selects position in
 * the list view. onInitComplete is an empty hook that runs after initList. Handler message 1
 * re-sorts the list and refreshes the adapter.
 */
package com.calnolor.jttxl.ui.im;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.im.adapter.SearchChatItemAdapter;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.ArrayList;
import java.util.Collections;

public class FindChatItemActivity extends BaseActivity {
	
	ListView messageListView;
	TextView titleTextView;
	MessageManager messageManager;
	ACache cache;
	ArrayList<ChatEntity> chatEntities = new ArrayList<ChatEntity>();
	SearchChatItemAdapter adapter = null;
	String taskKey = "";
	int unreadCount = 0;
	boolean autoScroll = true;
	float fontScale = 0;
	int pageSize = 1;
	String  currentNum ="";
	Bitmap background = null;
	String taskPhone="";
	int position = 0;
	String searchKeyword = "";
    String taskId = "";
    String taskName = "";
    String userId = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchchat_item);
		initList();
		onInitComplete();
	}
	public void initList() {
	    cache = ACache.get(this);
		userId = LoginUtil.getMemberId(this);
		messageManager = MessageManager.getInstance(this);
		taskId = getIntent().getStringExtra("taskId");
		taskName = getIntent().getStringExtra("taskName");
		taskPhone = getIntent().getStringExtra("taskPhone");
		// Defaults to 0, the top, when the extra is missing; it indexes the sorted list.
		position = getIntent().getIntExtra("position", 0);
        titleTextView = (TextView)findViewById(R.id.titleTextView);
        messageListView = (ListView) findViewById(R.id.im_message_list);
		// Disabled so the list does not auto-scroll when its data changes, which keeps the
		// setSelection below in place.
		messageListView.setTranscriptMode(
                ListView.TRANSCRIPT_MODE_DISABLED);
		
		if( taskId == null || "".equals(taskId.trim()) ){
		    taskId = "-1";
		}
		// Loads using the sender's "taskPhone", the same key as the search list.
		chatEntities= (ArrayList<ChatEntity>) messageManager.getChatList(
				taskId, taskPhone);
		// titleTextView 处理
		Collections.sort(chatEntities);
	    // After the fallback above, taskId is never null or empty, so the title is always set.
	    if(taskId != null && !taskId.equals("")){
	      titleTextView.setText("查找聊天记录");  
	    }
		adapter = new SearchChatItemAdapter(this, chatEntities, messageListView, taskName, taskId, LoginUtil.getUserName(this));
		messageListView.setAdapter(adapter);
		messageListView.setSelection(position);
		
	}
	/**
	 * 需要在initList方法后处理的结果，此方法保证在initlist运行后一定会运行
	 */
	public void onInitComplete(){
	    
	}
	/**
	 * Message 1 switches to normal transcript mode, re-sorts chatEntities, hands the list to the
	 * adapter and refreshes it; other codes do nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				messageListView.setTranscriptMode(
		                ListView.TRANSCRIPT_MODE_NORMAL);
				Collections.sort(chatEntities);
				adapter.setChatList(chatEntities);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

}
