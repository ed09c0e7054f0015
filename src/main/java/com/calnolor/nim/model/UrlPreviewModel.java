package com.calnolor.nim.model;

import java.io.Serializable;

/**
 * 链接预览: title, summary and picture of a URL sent in a chat message (cached in
 * tb_c_urlpreview). mp marks a public-account article (host "mp.").
 */
public class UrlPreviewModel implements Serializable {
	/**
	 * Keep this value: changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String url;
	private String title;
	private String content;
	private String imgUrl;
	private boolean mp;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setMp(boolean mp) {
		this.mp = mp;
	}
}
