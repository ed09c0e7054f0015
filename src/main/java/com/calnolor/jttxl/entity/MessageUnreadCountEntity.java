package com.calnolor.jttxl.entity;

import java.io.Serializable;

/**
 * 某个身份（memberId）的未读消息数，侧边栏企业列表显示用
 */
public class MessageUnreadCountEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * No equals or hashCode, so list lookups compare by reference. unreadCount defaults to 0.
	 */
	private String memberId;
	private int unreadCount;
	private String lastMessageSender;
	private String lastMessageContext;

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getLastMessageSender() {
		return lastMessageSender;
	}

	public void setLastMessageSender(String lastMessageSender) {
		this.lastMessageSender = lastMessageSender;
	}

	public String getLastMessageContext() {
		return lastMessageContext;
	}

	public void setLastMessageContext(String lastMessageContext) {
		this.lastMessageContext = lastMessageContext;
	}
}
