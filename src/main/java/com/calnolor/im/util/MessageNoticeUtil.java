/*
 * Builds a chat message entity for a notice addressed to peerJid, with the current time formatted
 * as yyyy/MM/dd HH:mm:ss as its content. The extra string is stored as given and also passed to
 * ChatMsgEntity.extractUrl to set the local path. The sender JID joins the current user's mobile
 * number with @127.0.0.1.
 */
package com.calnolor.im.util;

import com.calnolor.im.activity.ChatMsgEntity;
import com.calnolor.im.db.IMSQLiteTemplate;

import java.io.Serializable;
import java.util.Date;

public class MessageNoticeUtil implements Serializable {
	public static ChatMsgEntity createNotice(String peerJid,
			String extra) {
		ChatMsgEntity entity = new ChatMsgEntity();
		String dateText = DateUtil.formatDate(new Date(),
				"yyyy/MM/dd HH:mm:ss");
		entity.setContent(dateText);
		entity.setMsgType(0);
		entity.setDirection(0);
		entity.setChatType(1);
		entity.setStatus(1);
		entity.setFilePath("1");
		entity.setJid(IMSQLiteTemplate.currentUserMobile + "@127.0.0.1");
		entity.setPeerJid(peerJid);
		entity.setProgress(1);
		entity.setExtra(extra);
		entity.setLocalPath(ChatMsgEntity
				.extractUrl(extra));
		return entity;
	}
}
