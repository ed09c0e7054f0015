package com.calnolor.nim.manager;

import android.content.Context;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.model.Notice;

/**
 * 通知消息: turns received chat messages into notices.
 */
public class NoticeManager {
	private static NoticeManager instance;
	private Context context;

	private NoticeManager(Context context) {
		this.context = context;
	}

	/**
	 * The first caller's context is kept for good; contexts passed later are ignored.
	 */
	public static synchronized NoticeManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoticeManager(context);
		}
		return instance;
	}

	/**
	 * The session notice of a message: its text, sender and time (the entity keeps the date in
	 * content and the text in extra).
	 */
	public static Notice toSessionNotice(ChatMsgEntity entity) {
		Notice notice = new Notice();
		notice.setTitle("会话信息");
		notice.setNoticeType(Notice.TYPE_SESSION);
		notice.setContent(entity.getExtra());
		notice.setFrom(entity.getJid());
		// Every session notice starts out unread.
		notice.setStatus(Notice.STATUS_UNREAD);
		notice.setNoticeTime(entity.getContent());
		return notice;
	}
}
