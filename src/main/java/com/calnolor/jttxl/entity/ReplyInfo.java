package com.calnolor.jttxl.entity;

import java.io.Serializable;

/**
 * 同事圈动态的一条回复（评论或赞），接口 1401 的 reply 一项。
 * 同一回复 id 视为同一条；按发送时间先后排序。
 */
public class ReplyInfo implements Serializable, Comparable<ReplyInfo> {

	/**
	 * Changing this value makes previously serialised replies unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 回复 id */
	private String pk_reply;
	/** 所属动态 id */
	private String pk_message;
	/** "1" 评论，"2" 赞 */
	private String sendType;
	/** 发送人姓名 */
	private String sender;
	/** 发送人 id */
	private String senderPhoneNumber;
	/** 被回复人姓名，评论动态时为空 */
	private String receiver;
	/** 被回复人 id */
	private String receiverPhoneNumber;
	/** 内容 */
	private String content;
	/** 发送时间 */
	private String sendTime;
	/** 赞：点赞人 id（以逗号分隔） */
	private String memo;
	/** 赞：点赞人姓名（以逗号分隔） */
	private String memberName;

	public String getPk_reply() {
		return pk_reply;
	}

	public void setPk_reply(String pk_reply) {
		this.pk_reply = pk_reply;
	}

	public String getPk_message() {
		return pk_message;
	}

	public void setPk_message(String pk_message) {
		this.pk_message = pk_message;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSenderPhoneNumber() {
		return senderPhoneNumber;
	}

	public void setSenderPhoneNumber(String senderPhoneNumber) {
		this.senderPhoneNumber = senderPhoneNumber;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiverPhoneNumber() {
		return receiverPhoneNumber;
	}

	public void setReceiverPhoneNumber(String receiverPhoneNumber) {
		this.receiverPhoneNumber = receiverPhoneNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	@Override
	public int compareTo(ReplyInfo another) {
		// Null times sort first. The comparison is plain string order, so it is chronological only
		// for fixed-width times. For example, "09:05" sorts before "10:00", but "9:05" sorts after
		// it.
		String a = sendTime == null ? "" : sendTime;
		String b = another.sendTime == null ? "" : another.sendTime;
		// Equal times return 0 even for different ids. Ties are not broken by pk_reply.
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ReplyInfo other = (ReplyInfo) o;
		// Identity is pk_reply alone. Two replies with null ids are equal.
		return pk_reply != null ? pk_reply.equals(other.pk_reply) : other.pk_reply == null;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0.
		return pk_reply != null ? pk_reply.hashCode() : 0;
	}
}
