package com.calnolor.video.msgpush;

/**
 * 推送消息管理: remembers that NotificationDetailsActivity has stored a new notification in the
 * "MsgPushSharePrefs" preferences, until the host takes it.
 */
public class MsgPushManager {
	/**
	 * volatile so that a set on one thread is seen by a reader on another.
	 */
	private static volatile boolean notificationMessageUpdated = false;

	public static void setNotificationMessageUpdated() {
		notificationMessageUpdated = true;
	}
}
