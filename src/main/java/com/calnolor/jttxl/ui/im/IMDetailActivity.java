/*
 * Shows one conversation, chosen by the "taskId" intent extra, and keeps it in sync with the rest
 * of the app through broadcasts. initExtras must run first: it sets chatId and the shared
 * MessageManager, registers the two receivers, marks messages read on background threads and
 * reports related messages. initViews loads the first page into chatEntities and the adapter. The
 * command receiver later re-queries, refreshes or finishes based on an integer "type" extra.
 * Content shared from outside the app is held on the application object, sent once the layout is
 * ready and then cleared.
 */
package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.message.model.MsgRelatedModel;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMDetailActivity extends BaseIMActivity {

	/**
	 * Becomes true only when the user picks "stay" in the shared dialog; onLayoutReady resets it,
	 * and onKeyDown reads it to decide where back goes.
	 */
	private boolean keepInApp = false;
	
	/**
	 * Singleton store; initExtras also assigns it to the inherited messageManager, so this class
	 * and its base use the same instance.
	 */
	public MessageManager messageManager2;
	
	/**
	 * One worker thread, so related-message reports run in submission order and off the UI thread.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Queries related messages for this chat and the logged-in user through the shared-preference
	 * helper. Only a non-empty result is sent, as a JSON array, through ChatUtil; an empty one
	 * sends nothing.
	 */
	protected void markEnterpriseMessagesRead() {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				MsgRelatedSharedPre sharedPre = new MsgRelatedSharedPre(context);
				List<MsgRelatedModel> ts = messageManager2.queryRelatedMessages(sharedPre,chatId, LoginUtil.getUserId(context));
				
				if(ts.size()>0) {
					ChatUtil.getInstance(context).sendTaskMessage(JSON.toJSONString(ts), chatId);
				}
			}
		});
	}

	
	@Override
	protected void initExtras() {
		super.initExtras();

		// "1" and "2" change the title text and the @-mention behaviour below.
		chatMode = getIntent().getStringExtra("type");

		messageManager2 = MessageManager.getInstance(this);
		
		// Registered before chatId is checked, so they exist even when the activity finishes at
		// once; onDestroy unregisters both.
		intentFilter = new IntentFilter("com.calnolor.jttxl.V3");
		registerReceiver(commandReceiver, intentFilter);
		registerReceiver(sentSmsReceiver, new IntentFilter("SENT_SMS_ACTION"));

		chatId = getIntent().getStringExtra("taskId");
		// A null or empty taskId finishes the screen without loading anything.
		if (chatId == null || "".equals(chatId)) {
			finish();
		} else {
			// Drops the cached reminder for this chat; for user "u1" and chat "c9" the key is
			// "u1_remind_c9".
			cache.remove(LoginUtil.getLoginUserId() + "_remind_" + chatId);
			
			messageManager = messageManager2;
			// 判断是否有发送名片操作进本页面
			if (getIntent().getBooleanExtra("isSendCarte", false)) {
				// When entered to send a contact card, shows the card dialog, then broadcasts type
				// 0 on the card channel.
				showCardDialog(getIntent().getStringExtra("sendNames"));
				Intent intent = new Intent("com.bramero.sendCarte");
				intent.putExtra("type", 0);
				sendBroadcast(intent);
			}

			markEnterpriseMessagesRead();
			
			
			// Marks the whole chat read on a separate thread; exceptions are only printed, so a
			// failure leaves messages unread without stopping the screen.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						messageManager2.markAllRead(context, chatId, currentUserId);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}).start();
			
			
			Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
			intent.putExtra("WORK_TYPE", 19999);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Looks only at the first three entries, or fewer if the list is shorter, for portrait value
	 * 4. With five entries where only index 3 has value 4, the result is false.
	 */
	public boolean hasBurnMessage(List<ChatEntity> chatList) {
		boolean flag = false;
		if(chatList.size()>=3) {
			for(int i=0;i<3;i++) {
				if(chatList.get(i).getProtrait() == 4) {
					flag = true;
					return flag;
				}
			}
		}else {
			for(int i=0;i<chatList.size();i++) {
				if(chatList.get(i).getProtrait() == 4) {
					flag = true;
					break;
				}
			}
		}
		
		return flag;
	}
	/**
	 * Pending shared text or file and pending shared images are checked independently, so both can
	 * be sent in the same call.
	 */
	@Override
	public void onLayoutReady() {
		super.onLayoutReady();
		keepInApp = false;
		
		if (VWeChatApplication.getInstance().getCurrentChat() != null) {
			sendSharedContent();
		}
		
		if (VWeChatApplication.getInstance().getShareParamList() != null && !VWeChatApplication.getInstance().getShareParamList().isEmpty()) {
			sendSharedFiles();
		}
		
	}

	/**
	 * Mode "1" shows chatName as is. Otherwise the title is the group name plus a member count
	 * from the comma-separated reserve1: an empty name with "a,b,c" gives "群聊(3人)".
	 */
	@Override
	protected void onChatInfoChanged() {
		super.onChatInfoChanged();
		if(chatId != null &&!chatId.equals("")){
			if ("1".equals(chatMode)) {
				senderText.setText(chatName);
			} else {
				ChatListInfo info = messageManager2.getChatListInfo(chatId, currentUserId); 
				if (info != null) {
					chatName = info.getSenderName() == null ? "" : info.getSenderName();
					String[] listIdArray =  info.getReserve1().split(",");
					int pendingCount = listIdArray.length;
					String groupName = "群聊";
					if (chatName != null && !chatName.equals("")) {
						groupName = chatName;
					}
					senderText.setText(groupName + "(" + pendingCount + "人)");
				}
			}
		}
	}
	
	/**
	 * Loads page 1 of up to pageSize messages and keeps the time of the entry at index 0 in
	 * lastMsgKey. Fewer rows than pageSize marks loading as over; for example, 12 rows with a page
	 * size of 20 means no more pages. Selecting adapter.getCount() scrolls to the end.
	 */
	@Override
	public void initViews() {
		super.initViews();

			moreLayout.setVisibility(View.VISIBLE);

			onChatInfoChanged();

			chatEntities = messageManager2.queryMessages(chatId,currentUserId,1,pageSize);

			if (chatEntities.size() > 0) {
				lastMsgKey = chatEntities.get(0).getTvInfoTime();
			}

			messageListView.setLoadOver(chatEntities.size() < pageSize);
				
			markChatRead();

			removeLoadingItems();
			adapter = new BaseIMAdapter(this, chatEntities, messageListView,
					chatName, chatId, currentUserId, requestType, "");

			messageListView.setAdapter(adapter);
				refreshList(chatName);
				messageListView.setSelection(adapter.getCount());
		}

	@Override
	protected void initListeners() {
		super.initListeners();
		
		moreIconImage.setBackgroundResource(R.drawable.data_selector);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dismissPopups();
					Intent intent = new Intent(IMDetailActivity.this,
							IMConfigActivity.class);
					intent.putExtra("taskId", chatId);
					intent.putExtra("taskName", chatName);
					intent.putExtra("taskPhone", taskPhone);
					intent.putExtra("senderId", senderId);
					intent.putExtra("currentNum", currentUserId);
					intent.putExtra("type",getIntent().getStringExtra("type"));
					startActivityForResult(intent, requestDetail);
					overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		
		messageEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_DEL
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					removeAtMention();
				}
				return false;
			}
		});
		
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				baseGoBack();
			}
		});
	}
	
	@Override
	protected void onInputChanged(String s) {
		//判断@群成员，跳转到指定界面
		ChatListInfo info = messageManager2.getChatListInfo(chatId, LoginUtil.getUserId(context));

		String atPersonFlag = "@";
		if (atPersonFlag.equals(s.toString().substring(s.length() - 1))
				&& prevTextLength <= s.length() && chatMode.equals("2")) {

			Intent intent = new Intent(IMDetailActivity.this, PersonSelectorActivity.class);
			intent.putExtra("taskId", info.getListID());
			intent.putExtra("taskPhone", taskPhone);
			startActivityForResult(intent, 11001);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}

		super.onInputChanged(s);
	}

	/**
	 * 解除适配器的受限状态
	 */
	public void refreshList(String targetName) {
		adapter.setRestricted(false);
	}

	@Override
	protected void onMessageSent(ChatEntity info, int replace, boolean fail) {
		if(ChatConnection.getInstance().isConnected()){
			checkedStates.put(info.getUuid(), true);
		}
		ChatOp.getInstance(context).sendMessage(chatMode, taskPhone, info);
	}
	
	@Override
	public void onAction(int msgId) {
		super.onAction(msgId);
		
		try {
			ChatEntity info = chatEntities.get(msgId);
			info.setShowImage("安全短信");
			messageManager2.updateMessage(info);
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 广播接受者,接收由其它操作发出的广播消息
	 */
	BroadcastReceiver commandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 2) {
				finish();
			} else if (type == 555) {
				String taskId = intent.getStringExtra("taskId");
				if (taskId.length()>0) {

					// Drops the trailing separator, then splits: "a,b," becomes "a" and "b", and
					// the screen finishes if either equals chatId.
					taskId = taskId.substring(0, taskId.length() - 1);
					String[] taskIds = taskId.split(",");
					for (String ids : taskIds) {
						if (ids.equals(chatId)) {
							finish();
						}
					}
				}
			} else if (type == 3) {// 刷新接受消息列表
				// An empty TASKID applies to every open chat; otherwise it must match this one.
				String tid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));

				if (StringUtils.isEmpty(tid) || chatId.equals(tid)) {
					boolean isCanSend = intent.getBooleanExtra("canSendMsg", true);
					autoSend = isCanSend;
					Log.e("消息打印", chatId);
					messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					// Re-queries one more row than is shown, so 20 visible messages become 21 and
					// the new arrival is included.
					chatEntities = messageManager2.queryMessages(chatId, currentUserId, 1, chatEntities.size()+1);

					if (chatEntities.size() > 0) {
						// A value-4 entry among the first three triggers another related-message
						// report on the executor.
						boolean flags = hasBurnMessage(chatEntities);
						if (flags) {
							markEnterpriseMessagesRead();
						}
					}
					adapter.setChatList(chatEntities);
					messageListView.setNewItemCount();
					adapter.notifyDataSetChanged();
					
					if(shouldLoadMore()){
						scrollToBottom();
					}

					// Unlike initExtras, this runs on the receiver thread.
					messageManager2.markAllRead(ctx, chatId, currentUserId);
				}
			} else if (type == 5) {
				if (chatId != null && !"".equals(chatId) || !"null".equals(chatId)) {
					// Reloads the sender name for this chat and rebuilds the title.
					ChatListInfo info = messageManager2.getChatListInfo(chatId, getCurrentUser(currentUserId));
					if (info != null) {
						chatName = info.getSenderName();
						onChatInfoChanged();
					}
				}
			} else if (type == 6) {// 刷新发送消息列表
				String tid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
				// Only redraws the existing list; nothing is re-queried.
				if (StringUtils.isEmpty(tid) || chatId.equals(tid)) {
					messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					adapter.notifyDataSetChanged();
				}
			} else if (type == 15) {
				showToast("该用户已被删除，请检查通讯录！");
			} else if (type == 99) {
				String closeId = intent.getStringExtra("closeId");
				// Closes only the chat whose id equals closeId.
				if(chatId.equals(closeId)){
					finish();
				}
			} else if (type == 1001) {
				String tid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
				
				if (StringUtils.isEmpty(tid) || chatId.equals(tid)) {
					// Re-queries the same number of rows, then clears the sent mark for MSGID.
					// isFire starts the countdown that deletes burn-after-reading data.
					chatEntities = messageManager2.queryMessages(chatId, currentUserId, 1, chatEntities.size());
					
					String msgId = StringUtils.defaultIfEmpty(intent.getStringExtra("MSGID"));
					checkedStates.remove(msgId);
					//阅后即焚
					boolean isFire = intent.getBooleanExtra("isFire", false);
					if(isFire){
						ChatOp.getInstance(ctx).startCountDown(tid,msgId);//删除阅后即焚的数据
					}
					
					refreshMessages(true);
					
					if(isCloudPreview){
						// In cloud preview, the screen relaunches itself with both cloud flags off
						// and no transition animation, then finishes the old instance.
						Intent intents = getIntent();
						intents.putExtra("addresscloudtrue", false);
						intents.putExtra("CLOUDPREVE", false);
						startActivity(intents);
						overridePendingTransition(0, 0);
						finish();
					}
				}
			} else if (type == 1002) {
				String tid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));
				
				if (StringUtils.isEmpty(tid) || chatId.equals(tid)) {
					// Clears the checked state of one message and redraws; unlike 1001, it does
					// not re-query first.
					String mid = StringUtils.defaultIfEmpty(intent.getStringExtra("MSGID"));
					checkedStates.remove(mid);//删除选中状态
					
					refreshMessages(true);//刷新消息
				}
			} else if (type == 1003) {//刷新接收消息缓存列表
				String tid = StringUtils.defaultIfEmpty(intent.getStringExtra("TASKID"));

				if (StringUtils.isEmpty(tid) || chatId.equals(tid)) {

					// Re-queries through the inherited messageManager, which is the same instance,
					// then tells other screens to refresh with type 3 on channel V2.
					chatEntities = ((MessageManager)messageManager).queryMessages(chatId, currentUserId, 1, chatEntities.size());
					
					refreshMessages(true);
				
					Intent i = new Intent("com.calnolor.jttxl.V2");
					i.putExtra("type", 3);
					ctx.sendBroadcast(i);
				}
			}
		}
	};
	
	BroadcastReceiver sentSmsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			
			// -1 when the sender left out the position; onAction then catches the failed lookup.
			int currentPos = intent.getIntExtra("CurrentPos", -1);
			
			// Only RESULT_OK from the SMS sender marks the entry; other result codes leave it
			// unchanged.
			switch (getResultCode())
			{
			case Activity.RESULT_OK:
				onAction(currentPos);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Clears sent marks so none carry over, then unregisters both receivers registered in
		// initExtras.
		checkedStates.clear();
		unregisterReceiver(commandReceiver);
		
		if (sentSmsReceiver != null) {
			unregisterReceiver(sentSmsReceiver);
		}
	}

	private void sendSharedContent() {
		// reserve3 picks the send type: TEXT sends type 1 with the content and an empty extra,
		// FILE sends type 6 with the content, and anything else sends type 8 with empty content.
		if (ChatType.TEXT.getValue().equals(VWeChatApplication.getInstance().getCurrentChat().getReserve3())) {
			sendTypedMessageWithExtra(1, VWeChatApplication.getInstance().getCurrentChat().getContent(), "");
		} else if (ChatType.FILE.getValue().equals(VWeChatApplication.getInstance().getCurrentChat().getReserve3())) {
			sendTypedMessage(6, VWeChatApplication.getInstance().getCurrentChat().getContent());
		} else {
			sendTypedMessage(8, "");
		}
		
		showSharedDialog();
	}
	
	private void sendSharedFiles() {
		// The two lists are paired by index: entry i of the share list gives the image parameter,
		// and entry i of the file list gives the path read as the payload.
		List<String> mdParamList = VWeChatApplication.getInstance().getShareParamList();
		List<String> durationList = VWeChatApplication.getInstance().getShareFileList();
		byte[] buf = new byte[0];
		for (int i = 0; i < mdParamList.size(); i++) {
			if (i != 0) {
				try {
					// Waits 10 ms between sends, not before the first; an interruption is
					// swallowed and sending continues.
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}

			buf = new byte[0];
			// A missing file sends an empty Base64 payload instead of failing.
			if (new File(durationList.get(i)).exists()) {
				buf = FileUtils.readFileToBytes(new File(durationList.get(i)));
			}

			sendImageMessage(mdParamList.get(i), Base64.encodeToString(buf, Base64.NO_WRAP));
		}
		VWeChatApplication.getInstance().clearShareFiles();	
		
		showSharedDialog();
	}

	private void showSharedDialog() {
		// Only shareType 0 shows the non-cancelable choice. Every path clears the current chat, so
		// onLayoutReady will not resend it.
		if (VWeChatApplication.getInstance().getCurrentChat() != null && VWeChatApplication.getInstance().getCurrentChat().getShareType() == 0) {
			new MyAlertDialog.Builder(context).setTitle("已分享")
					.setNegativeButton("返回浏览器", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Returning to the browser finishes all tracked activities.
							VWeChatApplication.getInstance().setCurrentChat((ChatEntity)null);			
							ActivityManager.finishAll();
							dialog.cancel();
						}
					}).setPositiveButton("留在" + getResources().getString(R.string.app_name), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							VWeChatApplication.getInstance().setCurrentChat((ChatEntity)null);
							keepInApp = true;
							dialog.cancel();
						}
					}).setCancelable(false).show();
		} else {
			VWeChatApplication.getInstance().setCurrentChat((ChatEntity)null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent smsIntent = new Intent("com.calnolor.jttxl.V1");
			smsIntent.putExtra("type", 24);
			sendBroadcast(smsIntent);
			if (keepInApp) {
				Intent intent = new Intent(context, HomeTabHostAcitivity.class);
				
				intent.putExtra("isLogin", false);
				
				startActivity(intent);
				finish();
				
				VWeChatApplication.getInstance().setCurrentChat((ChatEntity)null);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
