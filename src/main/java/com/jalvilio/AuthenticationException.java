package com.jalvilio;

/**
 * 认证失败
 */
public class AuthenticationException extends ChainedException {

	private static final long serialVersionUID = -6794031905674764776L;

	public AuthenticationException(String message) {
		super(message);
	}
}
