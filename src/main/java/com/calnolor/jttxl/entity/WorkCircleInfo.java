package com.calnolor.jttxl.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 同事圈的一条动态，接口 1401/1402/1409 的 content 一项；图片地址和回复列表在解析后填入。
 * 同一动态 id 视为同一条。
 */
public class WorkCircleInfo implements Serializable {

	/**
	 * Changing this value makes previously serialised posts unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** 动态 id */
	private String pk_message;
	/** 发送人 id */
	private String senderPhoneNumber;
	/** 发送人姓名 */
	private String senderName;
	/** 内容 */
	private String content;
	/** 图片："缩略图,原图" 以 ";" 分隔 */
	private String image;
	/** 发送时间 */
	private String sendtime;
	/** 点赞人 id（以逗号分隔） */
	private String mapPhone;
	/** 点赞人姓名（以逗号分隔） */
	private String mapResult;
	/** 缩略图地址 */
	private ArrayList<String> thumbImageUrls = new ArrayList<String>();
	/** 原图地址 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/** 评论 */
	private ArrayList<ReplyInfo> replyInfoList = new ArrayList<ReplyInfo>();
	/** 已被删除（详情页删除后回到列表时移除） */
	private boolean del;

	public String getPk_message() {
		return pk_message;
	}

	public void setPk_message(String pk_message) {
		this.pk_message = pk_message;
	}

	public String getSenderPhoneNumber() {
		return senderPhoneNumber;
	}

	public void setSenderPhoneNumber(String senderPhoneNumber) {
		this.senderPhoneNumber = senderPhoneNumber;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSendtime() {
		return sendtime;
	}

	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}

	public String getMapPhone() {
		return mapPhone;
	}

	public void setMapPhone(String mapPhone) {
		this.mapPhone = mapPhone;
	}

	public String getMapResult() {
		return mapResult;
	}

	public void setMapResult(String mapResult) {
		this.mapResult = mapResult;
	}

	/**
	 * The lists start empty, but the setters accept null, so callers must check for null.
	 */
	public ArrayList<String> getThumbImageUrls() {
		return thumbImageUrls;
	}

	/**
	 * Stores the caller's list itself, so later changes to it show here.
	 */
	public void setThumbImageUrls(ArrayList<String> thumbImageUrls) {
		this.thumbImageUrls = thumbImageUrls;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<ReplyInfo> getReplyInfoList() {
		return replyInfoList;
	}

	public void setReplyInfoList(ArrayList<ReplyInfo> replyInfoList) {
		this.replyInfoList = replyInfoList;
	}

	/** 第一条评论：以只含这条评论的列表替换原列表 */
	public void setReplyInfoListNull(ArrayList<ReplyInfo> replyInfoList) {
		this.replyInfoList = replyInfoList;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		WorkCircleInfo other = (WorkCircleInfo) o;
		// Identity is pk_message alone, so a fresh copy from the server finds the old entry in
		// contains or remove. Two posts with null ids are equal.
		return pk_message != null ? pk_message.equals(other.pk_message) : other.pk_message == null;
	}

	@Override
	public int hashCode() {
		return pk_message != null ? pk_message.hashCode() : 0;
	}
}
