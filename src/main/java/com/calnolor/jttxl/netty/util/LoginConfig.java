/*
 * Plain mutable holder for a user id, token and server string, with getters and setters and no
 * validation.
 */
package com.calnolor.jttxl.netty.util;

public class LoginConfig {
	private String userId;
	private String token;
	private String server;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

}
