package com.calnolor.jttxl.ui.im.workCircle.model;

/**
 * 同事圈消息（别人对我的动态的回复或赞），按时间新的在前排序
 */
public class WorkCircleMsg implements Comparable<WorkCircleMsg> {

	/** 动态 id */
	private String id;
	/** 回复 id */
	private String replayID;
	/** 发送人号码 */
	private String fromNum;
	/**
	 * This is kept as a string, and compareTo orders messages on it.
	 */
	private String sendDate;
	/** "1" 回复，"2" 赞 */
	private String type;
	/** 动态的图片 */
	private String filePath;
	private String msg_type;
	/** 回复内容 */
	private String msg_content;
	/** 动态内容 */
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReplayID() {
		return replayID;
	}

	public void setReplayID(String replayID) {
		this.replayID = replayID;
	}

	public String getFromNum() {
		return fromNum;
	}

	public void setFromNum(String fromNum) {
		this.fromNum = fromNum;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getMsg_type() {
		return msg_type;
	}

	public void setMsg_type(String msg_type) {
		this.msg_type = msg_type;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public int compareTo(WorkCircleMsg another) {
		// This compares plain strings, so the order is by time only when all dates share one
		// zero-padded format. A null date becomes "" and sorts last.
		String a = sendDate == null ? "" : sendDate;
		String b = another.sendDate == null ? "" : another.sendDate;
		// b comes before a to reverse the order, so newer messages come first.
		return b.compareTo(a);
	}
}
