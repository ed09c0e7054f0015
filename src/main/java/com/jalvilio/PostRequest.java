package com.jalvilio;

/**
 * POST请求
 */
public class PostRequest extends UrlRequest {

	public PostRequest(String url) {
		super(url, "POST");
	}
}
