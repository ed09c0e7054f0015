package com.calnolor.jttxl.mail.bean;

/**
 * 邮件公共信息：服务器UID与Message-ID
 * EmailBean和EmailMessage共用，两者按uid和messageID判断是否为同一封邮件
 */
public abstract class EmailBaseBean implements Comparable<Object> {
	/** 服务器上的UID **/
	private String uid;
	/** 邮件的Message-ID **/
	private String messageID;

	public String getUid() {
		return uid;
	}

	/**
	 * Changing uid or messageID after adding to a HashSet leaves the entry under its old hash.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	/**
	 * uid和messageID都相同时视为同一封邮件（用于Set去重）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Only the ids are compared, so an EmailBean and an EmailMessage with the same uid and
		// messageID are equal.
		if (!(o instanceof EmailBaseBean)) {
			return false;
		}
		EmailBaseBean other = (EmailBaseBean) o;
		return same(uid, other.uid) && same(messageID, other.messageID);
	}

	@Override
	public int hashCode() {
		// Null fields add nothing. No ids gives 37; only uid "a" gives 37*37+97 = 1466.
		int f = 37;
		if (messageID != null) {
			f = f * 37 + messageID.hashCode();
		}
		if (uid != null) {
			f = f * 37 + uid.hashCode();
		}
		return f;
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
