/*
 * Loads one more page of chat history off the main thread and prepends it to the message list. The
 * background step advances pageNumber, queries that page, marks the session read, and reloads the
 * group members and their JIDs. The main-thread step inserts the results at the top, keeps the
 * reading position for pages after the first, ends the pull-to-refresh, and rebuilds the hint that
 * lists member names. Each run moves pageNumber forward by one.
 */
package com.calnolor.im.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.calnolor.video.caller.Employee;

import java.util.Iterator;
import java.util.List;

/**
 * 消息装载异步线程
 */
class LocalAsyncTask extends AsyncTask<Object, Object, List<ChatMsgEntity>>
{
	final GroupChattingActivity activity;
	/**
	 * 消息的加载
	 * @return
	 */
	private List<ChatMsgEntity> loadMessages() {
		//分页加载
		activity.pageNumber ++; //第一页为1
		// The freshly incremented pageNumber selects the page, with pageSize entries per page.
		List<ChatMsgEntity> sms = GroupChattingActivity.sqlTemplate.queryMessages(GroupChattingActivity.chatJid, GroupChattingActivity.chatType, activity.pageNumber, activity.pageSize);
		//标记未读信息为已读
		GroupChattingActivity.sqlTemplate.markSessionRead(GroupChattingActivity.chatJid);
		activity.members = GroupChattingActivity.sqlTemplate.getGroupMembers(activity.groupId);
		// memberJids is rebuilt from scratch each run, so it stays empty when no members are
		// found.
		activity.memberJids.clear();
		if(activity.members != null && activity.members.size() != 0)
		{
			Iterator<Employee> iterator = activity.members.iterator();
			while(iterator.hasNext()){
				Employee emp = iterator.next();
				// Each JID is the employee's mobile number plus a fixed domain suffix.
				activity.memberJids.add(emp.getMobile() + "@127.0.0.1");
			}
		}
		//非首页加载时延时1.5秒
		try {
			if (activity.pageNumber > 1) {
				Thread.sleep(1500);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return sms;
	}
	
	
	protected List<ChatMsgEntity> doInBackground(Object... params)
	{
		return loadMessages();
	}
	/**
	 * 消息插入
	 */
	protected void onPostExecute(List<ChatMsgEntity> result)
	{
		if (result != null && result.size() != 0) {
			if(activity.members == null || activity.members.size() == 0)
			{
				Toast.makeText(activity, "群组成员为空!", Toast.LENGTH_SHORT).show();
			}
			// index is the last position of the inserted block. With 10 new messages it is 9, so
			// the last new row, directly above the old first message, becomes the top row.
			int index = result.size();
			if (index > 0) {
				index -= 1;
			}
			activity.messages.addAll(0, result);
			activity.chatAdapter.notifyDataChanged();
			
			// Page 1 is not scrolled. For later pages, the pre-draw listener holds back frames
			// until the list reaches index, so no frame shows the wrong place.
			if (activity.pageNumber != 1) {
				activity.messageList.post(new ScrollRunnable(LocalAsyncTask.this, index));
				activity.messageList.getViewTreeObserver().addOnPreDrawListener(new ScrollPreDrawListener(LocalAsyncTask.this, index));
			}
			
			activity.refreshView.onRefreshComplete();
			super.onPostExecute(result);
			String strMembersName = "";
			if(activity.members != null && activity.members.size() != 0){
				for(int i=0; i<activity.members.size(); i++){
					Employee emp = activity.members.get(i);
					strMembersName += emp.getName() + "，";
				}
				activity.hintText.setText("你已添加了" + strMembersName + "你们现在可以对话啦！");
			}
		} else {
			activity.refreshView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	LocalAsyncTask(GroupChattingActivity activity){
		super();
		this.activity = activity;
	}
}
