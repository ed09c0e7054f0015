package com.jalvilio;

/**
 * 一个HTTP请求：地址、方法、请求体
 */
public abstract class UrlRequest {

	final String url;
	final String method;
	/** 请求体，可为null */
	public EntityContent entity;

	protected UrlRequest(String url, String method) {
		this.url = url;
		this.method = method;
	}
}
