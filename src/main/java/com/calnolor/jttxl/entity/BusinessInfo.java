package com.calnolor.jttxl.entity;

import java.io.Serializable;

/**
 * Title: BusinessInfo.java
 * Description: 客户经理的业务资讯（字段名与接口返回的键相同，由ParseJSONTools按字段名填入）
 */
public class BusinessInfo implements Serializable {

	/**
	 * Renaming any field below breaks filling it from the response, since parsing matches keys by
	 * field name.
	 */
	private static final long serialVersionUID = 1L;

	private String title; // 标题

	private String content; // 内容

	private String time; // 发布时间

	/**
	 * Keeps the response key name even though it holds the image address.
	 */
	private String reserve2; // 图片地址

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReserve2() {
		return reserve2;
	}

	public void setReserve2(String reserve2) {
		this.reserve2 = reserve2;
	}
}
