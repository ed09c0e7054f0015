package com.calnolor.im.model;

import java.io.Serializable;

/**
 * 通知: a notice shown for a received message or event.
 */
public class Notice implements Serializable {
	/**
	 * Kept fixed because notices are Serializable and may be read back after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/** noticeType of a chat message notice */
	public static final int TYPE_SESSION = 3;
	/** status of a notice not yet read */
	public static final int STATUS_UNREAD = 1;

	private String title;
	/**
	 * noticeType and status have setters only; they take values such as TYPE_SESSION and
	 * STATUS_UNREAD.
	 */
	private int noticeType;
	private String content;
	private String from;
	private int status;
	/**
	 * Kept as text in whatever format the caller sets.
	 */
	private String noticeTime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
}
