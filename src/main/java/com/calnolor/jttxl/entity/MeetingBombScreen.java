package com.calnolor.jttxl.entity;

/**
 * 会议弹屏（推送的会议提醒，JSON 解析）：标题与会议页面地址
 */
public class MeetingBombScreen {

	/**
	 * Plain holder with no checks. Either field stays null until set.
	 */
	private String meetingTitle;
	private String meetingUrl;

	public String getMeetingTitle() {
		return meetingTitle;
	}

	public void setMeetingTitle(String meetingTitle) {
		this.meetingTitle = meetingTitle;
	}

	public String getMeetingUrl() {
		return meetingUrl;
	}

	public void setMeetingUrl(String meetingUrl) {
		this.meetingUrl = meetingUrl;
	}
}
