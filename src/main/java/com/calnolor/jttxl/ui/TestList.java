package com.calnolor.jttxl.ui;

/**
 * 最近联系人列表的一行。按联系次数排序（次数相同按成员 id），放进 TreeSet 后由调用方倒序成多的在前。
 */
public class TestList implements Comparable<TestList> {

	private String memberId;
	private String avatar;
	private String name;
	private String tel;
	private String time;
	private int count;
	private String type;

	public TestList(String memberId, String avatar, String name, String tel, String time, int count, String type) {
		this.memberId = memberId;
		this.avatar = avatar;
		this.name = name;
		this.tel = tel;
		this.time = time;
		this.count = count;
		this.type = type;
	}

	public String getMemberId() {
		return memberId;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getType() {
		return type;
	}

	@Override
	public int compareTo(TestList other) {
		if (count != other.count) {
			return count < other.count ? -1 : 1;
		}
		String a = memberId == null ? "" : memberId;
		String b = other.memberId == null ? "" : other.memberId;
		return a.compareTo(b);
	}
}
