package com.calnolor.jttxl.mail.emailnotify.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.mail.bean.EmailBean;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 新邮件提醒：绑定邮箱时记下检查点，之后收到的未读新邮件记入提醒列表，
 * 并在消息列表中显示一条“邮件”会话（isType为"9"），显示最新主题和未读数
 */
public class EmailNotifyUtilModel {

	/** 消息列表中邮件会话的listID */
	public static final String LIST_ID = "mail_notify";
	/** 提醒列表最多保留的邮件数 */
	private static final int MAX_NOTIFIES = 50;
	private static final String KEY_CHECKPOINT = "checkpoint";
	private static final String KEY_NOTIFIES = "notifies";

	/**
	 * Public methods are synchronized because mail fetches and UI actions update the same stored
	 * list, and each does a load, modify and save.
	 */
	private static final EmailNotifyUtilModel instance = new EmailNotifyUtilModel();

	private EmailNotifyUtilModel() {
	}

	public static EmailNotifyUtilModel getInstance() {
		return instance;
	}

	private SharedPreferences getPrefs() {
		// The file name includes the user id, so each login keeps its own checkpoint and list.
		return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + LoginUtil.getUserId(), Context.MODE_PRIVATE);
	}

	/**
	 * 绑定邮箱后建立检查点：此前的邮件不再提醒
	 */
	public synchronized void saveCheckpoint() {
		// Also empties the list, so reminders from a previous binding are dropped.
		getPrefs().edit().putLong(KEY_CHECKPOINT, System.currentTimeMillis())
				.putString(KEY_NOTIFIES, "[]").apply();
	}

	/**
	 * 收到邮件头后调用：检查点之后的未读新邮件加入提醒列表并更新会话
	 */
	public synchronized void handleNewEmails(List<EmailBean> emails) {
		if (emails == null || emails.isEmpty()) {
			return;
		}
		// Without a checkpoint (0) every unread mail qualifies.
		long checkpoint = getPrefs().getLong(KEY_CHECKPOINT, 0);
		List<NotifyItem> items = loadNotifies();
		boolean changed = false;
		for (EmailBean email : emails) {
			if (email == null || !email.isNews() || email.getTime() < checkpoint) {
				continue;
			}
			// A mail that matches an existing entry by uid or by messageID is skipped.
			if (indexOf(items, email.getUid(), email.getMessageID()) >= 0) {
				continue;
			}
			NotifyItem item = new NotifyItem();
			item.uid = email.getUid();
			item.messageID = email.getMessageID();
			item.from = email.getFromName();
			item.subject = email.getSubject();
			item.sentdata = email.getSentdata();
			item.time = email.getTime();
			// New entries go to the front, so within one batch the last qualifying mail ends up
			// first.
			items.add(0, item);
			changed = true;
		}
		if (changed) {
			// Trimming from the tail drops the oldest entries beyond 50.
			while (items.size() > MAX_NOTIFIES) {
				items.remove(items.size() - 1);
			}
			saveNotifies(items);
			updateChatList(items, true);
		}
	}

	/**
	 * 邮件已读或列表变化后更新会话；email不为空时该邮件标为已读
	 */
	public synchronized void updateLastMessage(EmailBean email) {
		List<NotifyItem> items = loadNotifies();
		if (email != null) {
			int index = indexOf(items, email.getUid(), email.getMessageID());
			if (index >= 0) {
				items.get(index).read = true;
				saveNotifies(items);
			}
		}
		// updateChatList reads items.get(0), so it is only called with a non-empty list.
		if (!items.isEmpty()) {
			updateChatList(items, false);
		}
	}

	/**
	 * 全部标为已读（打开提醒列表时）
	 */
	public synchronized void markAllRead() {
		List<NotifyItem> items = loadNotifies();
		for (NotifyItem item : items) {
			item.read = true;
		}
		saveNotifies(items);
		if (!items.isEmpty()) {
			updateChatList(items, false);
		}
	}

	/**
	 * 提醒列表（新的在前）
	 */
	public synchronized List<NotifyItem> getNotifies() {
		return loadNotifies();
	}

	/**
	 * 清除提醒记录和消息列表中的邮件会话（清缓存时）
	 */
	public synchronized void clearAll() {
		// The checkpoint is kept, so mails older than it stay excluded after clearing.
		getPrefs().edit().remove(KEY_NOTIFIES).apply();
		try {
			Context context = VWeChatApplication.getInstance();
			MessageManager.getInstance(context).deleteListInfo(LIST_ID, LoginUtil.getMemberId(context));
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		refreshChatList();
	}

	private void updateChatList(List<NotifyItem> items, boolean arrived) {
		Context context = VWeChatApplication.getInstance();
		int unread = 0;
		for (NotifyItem item : items) {
			if (!item.read) {
				unread++;
			}
		}
		// The front entry is the newest and supplies the conversation's sender and subject.
		NotifyItem last = items.get(0);
		try {
			String loginNum = LoginUtil.getMemberId(context);
			MessageManager manager = MessageManager.getInstance(context);
			ChatListInfo info = manager.getChatListInfo(LIST_ID, loginNum);
			boolean isNew = info == null;
			if (isNew) {
				info = new ChatListInfo();
				info.setListID(LIST_ID);
				info.setLoginNum(loginNum);
				info.setIsType("9");
				info.setType("9");
			}
			info.setIsDel("false");
			info.setSenderId(MailConfigModel.getUserName());
			info.setSenderName("邮件提醒");
			info.setLastSenderName(last.from);
			info.setLastContent(last.subject);
			// The time changes only on arrival or creation, so marking mail read does not move the
			// conversation in the list.
			if (arrived || isNew) {
				info.setLastTime(String.valueOf(last.time > 0 ? last.time : System.currentTimeMillis()));
			}
			info.setNum(String.valueOf(unread));
			// "1" here means there are unread mails.
			info.setIsRead(unread > 0 ? "1" : "0");
			if (isNew) {
				manager.saveChatListInfo(info);
			} else {
				manager.updateChatListInfo(info);
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().handleException(e);
		}
		refreshChatList();
	}

	/**
	 * 通知消息列表重新加载
	 */
	private void refreshChatList() {
		Intent intent = new Intent("com.calnolor.jttxl.V2");
		intent.putExtra("type", 20);
		VWeChatApplication.getInstance().sendBroadcast(intent);
	}

	private static int indexOf(List<NotifyItem> items, String uid, String messageID) {
		for (int i = 0; i < items.size(); i++) {
			NotifyItem item = items.get(i);
			// Null ids never match.
			boolean sameUid = uid != null && uid.equals(item.uid);
			boolean sameId = messageID != null && messageID.equals(item.messageID);
			if (sameUid || sameId) {
				return i;
			}
		}
		return -1;
	}

	private List<NotifyItem> loadNotifies() {
		List<NotifyItem> items = new ArrayList<NotifyItem>();
		String json = getPrefs().getString(KEY_NOTIFIES, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				NotifyItem item = new NotifyItem();
				// The null default keeps missing ids as null rather than empty strings. This
				// matches saveNotifies, where org.json drops keys whose value is null.
				item.uid = object.optString("uid", null);
				item.messageID = object.optString("messageID", null);
				item.from = object.optString("from");
				item.subject = object.optString("subject");
				item.sentdata = object.optString("sentdata");
				item.time = object.optLong("time");
				item.read = object.optBoolean("read");
				items.add(item);
			}
		} catch (JSONException e) {
			// A parse error keeps the entries read before it.
			LogFileUtil.getInstance().handleException(e);
		}
		return items;
	}

	private void saveNotifies(List<NotifyItem> items) {
		JSONArray array = new JSONArray();
		try {
			for (NotifyItem item : items) {
				JSONObject object = new JSONObject();
				object.put("uid", item.uid);
				object.put("messageID", item.messageID);
				object.put("from", item.from);
				object.put("subject", item.subject);
				object.put("sentdata", item.sentdata);
				object.put("time", item.time);
				object.put("read", item.read);
				array.put(object);
			}
		} catch (JSONException e) {
			LogFileUtil.getInstance().handleException(e);
		}
		// apply writes to disk asynchronously, but the in-memory preferences update at once, so
		// the next loadNotifies sees the change.
		getPrefs().edit().putString(KEY_NOTIFIES, array.toString()).apply();
	}

	/**
	 * 一条新邮件提醒
	 */
	public static class NotifyItem {
		public String uid;
		public String messageID;
		public String from;
		public String subject;
		public String sentdata;
		public long time;
		public boolean read;
	}
}
