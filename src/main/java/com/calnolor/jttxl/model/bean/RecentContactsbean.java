package com.calnolor.jttxl.model.bean;

import java.util.List;

/**
 * 最近联系人接口的应答体（gson 解析）：每个联系人的 id、最后联系时间、联系次数
 */
public class RecentContactsbean {

	/**
	 * This is null when the response has no content array, because Gson leaves missing fields
	 * unset.
	 */
	private List<ContentBean> content;

	public List<ContentBean> getContent() {
		return content;
	}

	public void setContent(List<ContentBean> content) {
		this.content = content;
	}

	public static class ContentBean {

		private String toUserId;
		private long updateTime;
		/**
		 * Number of contacts with this user. It is 0 when the key is absent.
		 */
		private int count;

		public String getToUserId() {
			return toUserId;
		}

		public void setToUserId(String toUserId) {
			this.toUserId = toUserId;
		}

		public long getUpdateTime() {
			return updateTime;
		}

		public void setUpdateTime(long updateTime) {
			this.updateTime = updateTime;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}
}
