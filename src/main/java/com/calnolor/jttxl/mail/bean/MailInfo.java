package com.calnolor.jttxl.mail.bean;

import java.util.List;

/**
 * 待发送（或存草稿）的邮件信息
 */
public class MailInfo {
	/** 原邮件的UID（回复、转发、草稿） **/
	private String uid;
	/** 原邮件的Message-ID **/
	private String messageId;
	/** 发件人地址 **/
	private String fromAddress;
	/** 收件人 **/
	private String[] receivers;
	/** 抄送人 **/
	private String[] receiversCc;
	/** 主题 **/
	private String subject;
	/** 内容（html） **/
	private String content;
	/** 附件 **/
	private List<AttachmentBean> attachmentInfos;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * The arrays and the attachment list are kept as passed, not copied. Later changes by the
	 * caller show through here.
	 */
	public String[] getReceivers() {
		return receivers;
	}

	public void setReceivers(String[] receivers) {
		this.receivers = receivers;
	}

	public String[] getReceiversCc() {
		return receiversCc;
	}

	public void setReceiversCc(String[] receiversCc) {
		this.receiversCc = receiversCc;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<AttachmentBean> getAttachmentInfos() {
		return attachmentInfos;
	}

	public void setAttachmentInfos(List<AttachmentBean> attachmentInfos) {
		this.attachmentInfos = attachmentInfos;
	}
}
