package com.calnolor.jttxl.netty.bean;

/**
 * 同事圈回复/赞的推送（长连接消息内容），缓存为同事圈新消息
 */
public class WorkCircleReply {

	/** 回复 id */
	private String replyId;
	/** 动态 id */
	private String messageId;
	/** 1 评论，2 赞，3 取消赞 */
	private int type;
	/** 1 评论，2 赞 */
	private int sendType;
	/** 发送人 id（号码） */
	private String sendPersonCell;
	/** 发送人姓名 */
	private String sendPersonName;
	/** 被回复人姓名 */
	private String receiverPersonName;
	/** 回复内容 */
	private String replyContent;
	/** 动态内容 */
	private String content;
	/** 动态图片 */
	private String filePath;
	/** 发送时间 */
	private String sendTime;
	/** 点赞人号码 */
	private String memberCells;
	/** 点赞人姓名 */
	private String memberNames;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		// type and replyId form the identity used by equals and hashCode. Changing either while
		// the object sits in a HashSet or as a map key loses it.
		this.type = type;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
	}

	public String getSendPersonCell() {
		return sendPersonCell;
	}

	public void setSendPersonCell(String sendPersonCell) {
		this.sendPersonCell = sendPersonCell;
	}

	public String getSendPersonName() {
		return sendPersonName;
	}

	public void setSendPersonName(String sendPersonName) {
		this.sendPersonName = sendPersonName;
	}

	public String getReceiverPersonName() {
		return receiverPersonName;
	}

	public void setReceiverPersonName(String receiverPersonName) {
		this.receiverPersonName = receiverPersonName;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMemberCells() {
		return memberCells;
	}

	public void setMemberCells(String memberCells) {
		this.memberCells = memberCells;
	}

	public String getMemberNames() {
		return memberNames;
	}

	public void setMemberNames(String memberNames) {
		this.memberNames = memberNames;
	}

	/** 同一条回复：回复 id、类型相同 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// getClass rather than instanceof means a subclass instance is never equal to a
		// WorkCircleReply.
		if (o == null || getClass() != o.getClass()) return false;
		WorkCircleReply other = (WorkCircleReply) o;
		// Two replies are equal when type and replyId match, and all other fields are ignored. A
		// like (2) and its cancel (3) on the same reply id therefore stay distinct.
		return type == other.type && (replyId != null ? replyId.equals(other.replyId) : other.replyId == null);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals. A null replyId hashes as 0, so a null replyId with
		// type 2 gives 2.
		return 31 * (replyId != null ? replyId.hashCode() : 0) + type;
	}
}
