/*
 * A Serializable holder for one comment on a questionnaire and an optional reply to it. It has
 * plain getters and setters and no logic, with field names kept exactly as they are used by the
 * accessors.
 */
package com.calnolor.jttxl.entity;

import java.io.Serializable;

/**
 * Title: RequestionAnswerInfo.java
 * Description: 评论问题
 */
public class RequestionAnswerInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets existing serialized instances still deserialize after
	 * compatible changes to the class.
	 */
	private static final long serialVersionUID = -2407441983190940422L;

	/**
	 * An int with default 0, so an unset questionnaire id reads as 0 rather than null, unlike the
	 * String fields.
	 */
	private int quest_Id; // 问卷ID

	private String from_User_Id; // 发表评论用户ID

	private String from_User_Name; // 发表评论用户姓名

	private String content; // 评论内容

	private String reply_user_Id; // 回复人ID

	private String reply_user_Name; // 回复人姓名

	private String reply_Content; // 回复内容

	public String getFrom_User_Id() {
		return from_User_Id;
	}

	public void setFrom_User_Id(String from_User_Id) {
		this.from_User_Id = from_User_Id;
	}

	public String getFrom_User_Name() {
		return from_User_Name;
	}

	public void setFrom_User_Name(String from_User_Name) {
		this.from_User_Name = from_User_Name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReply_user_Id() {
		return reply_user_Id;
	}

	public void setReply_user_Id(String reply_user_Id) {
		this.reply_user_Id = reply_user_Id;
	}

	public String getReply_user_Name() {
		return reply_user_Name;
	}

	public void setReply_user_Name(String reply_user_Name) {
		this.reply_user_Name = reply_user_Name;
	}

	public String getReply_Content() {
		return reply_Content;
	}

	public void setReply_Content(String reply_Content) {
		this.reply_Content = reply_Content;
	}

	public int getQuest_Id() {
		return quest_Id;
	}

	public void setQuest_Id(int quest_Id) {
		this.quest_Id = quest_Id;
	}

}
