package com.calnolor.nim.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业公告: one enterprise notice (chat type 5). The message content is a JSON object with the
 * notice's title, summary, picture and page address.
 */
public class NoticeModel {
	private String id;
	private String title;
	private String summary;
	private String imgUrl;
	private String url;
	private String time;

	/**
	 * Builds the notice of one stored message; content that is not a JSON object throws.
	 */
	public static NoticeModel getNotice(MsgVo msgVo) throws JSONException {
		// Content that is not a JSON object throws a JSONException here.
		JSONObject json = new JSONObject(msgVo.getContent());
		NoticeModel notice = new NoticeModel();
		notice.id = msgVo.getId();
		notice.time = msgVo.getRecvDate();
		// A missing key gives "" rather than null, so the adapter can test with isEmpty.
		notice.title = json.optString("title", "");
		notice.summary = json.optString("summary", "");
		notice.imgUrl = json.optString("imgUrl", "");
		notice.url = json.optString("url", "");
		return notice;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getTime() {
		return time;
	}
}
