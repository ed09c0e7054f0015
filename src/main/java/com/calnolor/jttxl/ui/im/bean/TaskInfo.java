package com.calnolor.jttxl.ui.im.bean;

import java.io.Serializable;

/**
 * 任务（接口 1502/1507 的列表项，由 ParseJSONTools 按字段名填入）
 */
public class TaskInfo implements Serializable {

	/**
	 * The fixed serialVersionUID keeps serialized instances readable after compatible field
	 * changes. Changing it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 任务 id */
	private String id;
	/** 标题 */
	private String title;
	/** 内容 */
	private String content;
	/** 任务类型 */
	private String type;
	/** 状态 */
	private String status;
	/** 创建时间 */
	private String createTime;
	/** 创建时间（列表显示） */
	private String createTime1;
	/** 发起人 */
	private String fromUsername;
	/** 接收人 id，以逗号分隔 */
	private String userGroup;
	/** 接收人姓名，以逗号分隔 */
	private String usernameGroup;
	/** 附件名称 */
	private String attachmentName;
	/** 附件地址 */
	private String attachementUrl;
	/** 列表类型：0 我发出的，1 我收到的 */
	private String listType;
	/** 是否新任务：0 新 */
	private String subject;

	/**
	 * Fields are filled by name, so each field name, including attachementUrl, must equal its JSON
	 * key exactly. All values stay strings and are null when a key is absent.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCreateTime1() {
		return createTime1;
	}

	public void setCreateTime1(String createTime1) {
		this.createTime1 = createTime1;
	}

	public String getFromUsername() {
		return fromUsername;
	}

	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}

	public String getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(String userGroup) {
		this.userGroup = userGroup;
	}

	public String getUsernameGroup() {
		return usernameGroup;
	}

	public void setUsernameGroup(String usernameGroup) {
		this.usernameGroup = usernameGroup;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachementUrl() {
		return attachementUrl;
	}

	public void setAttachementUrl(String attachementUrl) {
		this.attachementUrl = attachementUrl;
	}

	public String getListType() {
		return listType;
	}

	public void setListType(String listType) {
		this.listType = listType;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
