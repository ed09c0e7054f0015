package com.calnolor.nim.model;

/**
 * One stored message of a group as the notice list reads it: id, content and receive date.
 */
public class MsgVo {
	private String id;
	private String content;
	/**
	 * Copied unchanged into NoticeModel's time, so its format is what the notice list shows.
	 */
	private String recvDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRecvDate() {
		return recvDate;
	}

	public void setRecvDate(String recvDate) {
		this.recvDate = recvDate;
	}
}
