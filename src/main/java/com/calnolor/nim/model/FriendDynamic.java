/*
 * Holds one friend-feed post: author name and id, text, pictures, timestamp, and lists of nested
 * Praise and Comment records. Static fields hold one login user name, login user id and refresh
 * time, shared by every instance. The login setters accept a value only while the stored one is
 * empty. Equality and hashing ignore the picture, praise and comment lists, so those can change
 * without changing how posts compare.
 */
package com.calnolor.nim.model;

import android.text.TextUtils;

import java.util.List;

public class FriendDynamic {

	private static String loginUserName = ""; // 登陆用户的用户名
	private static String loginUserId = "";
	public String realName = "张三";
	public String useId = "张三";
	public String newsId;
	public String newsContent = "测试内容；倒萨";
	public List<String> pics;
	public long newsTime;
	public List<Praise> mPraises;
	public List<Comment> mComments;

	private static String curTime = ""; // 当前更新时间

	public static class Praise {
		public String realName;
		public String userId;
	}

	public static class Comment {
		public String commentId = "";
		public String commentContent;
		public String newsId = "";
		public String realName;
		public String userId = "";
		public String replyUserId = "";
		public String replyRealName;
	}

	/**
	 * Write-once: after loginUserName holds a non-empty value, later calls are ignored; a null or
	 * empty argument leaves it open for the next call.
	 */
	public static void setLoginUserName(String loginUser) {
		if (TextUtils.isEmpty(loginUserName)) {
			loginUserName = loginUser;
		}
	}

	public static String getLoginUserName() {
		return loginUserName;
	}

	public static void setLoginUserId(String loginUserid) {
		if (TextUtils.isEmpty(loginUserId)) {
			loginUserId = loginUserid;
		}
	}

	public static String getLoginUserId() {
		return loginUserId;
	}

	/**
	 * Unlike the login setters, this always replaces curTime with the given time.
	 */
	public static void setRefreshTime(String time) {
		String date = "";
		if (TextUtils.isEmpty(curTime)) {
			date = curTime;
		}
		curTime = time;
	}

	public static String getRefreshTime() {
		return curTime;
	}

	/**
	 * Compares newsContent, newsId, newsTime, realName and useId, treating two nulls as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FriendDynamic other = (FriendDynamic) obj;
		if (newsContent == null) {
			if (other.newsContent != null)
				return false;
		} else if (!newsContent.equals(other.newsContent))
			return false;
		if (newsId == null) {
			if (other.newsId != null)
				return false;
		} else if (!newsId.equals(other.newsId))
			return false;
		if (newsTime != other.newsTime)
			return false;
		if (realName == null) {
			if (other.realName != null)
				return false;
		} else if (!realName.equals(other.realName))
			return false;
		if (useId == null) {
			if (other.useId != null)
				return false;
		} else if (!useId.equals(other.useId))
			return false;
		return true;
	}

	/**
	 * Mixes the same five fields that equals checks, using multiplier 31 from a start of 1, so
	 * equal posts hash alike; a null field adds 0.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((newsContent == null) ? 0 : newsContent.hashCode());
		result = prime * result + ((newsId == null) ? 0 : newsId.hashCode());
		// Folds the 64-bit time into 32 bits by XOR of its halves, e.g. newsTime 0x100000001 gives
		// 0x100000000, which casts to int 0.
		result = prime * result + (int) (newsTime ^ (newsTime >>> 32));
		result = prime * result
				+ ((realName == null) ? 0 : realName.hashCode());
		result = prime * result + ((useId == null) ? 0 : useId.hashCode());
		return result;
	}
}
