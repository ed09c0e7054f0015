package com.calnolor.nim.defines;

/**
 * Class names of the screens that decide how an incoming message is shown
 * (ActivitysManager.isTopActivity).
 */
public class Constants {
	/**
	 * These must equal the fully qualified class names. Moving a screen to another package stops
	 * the match.
	 */
	public static final String CHATTING_ACTIVITY = "com.calnolor.im.activity.ChattingActivity";
	public static final String VENUS_ACTIVITY = "com.calnolor.video.VenusActivity";
	public static final String NOTICE_LIST_ACTIVITY = "com.calnolor.nim.activity.NoticeListActivity";
}
