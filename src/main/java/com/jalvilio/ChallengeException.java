package com.jalvilio;

/**
 * 认证质询格式错误
 */
public class ChallengeException extends ChainedException {

	private static final long serialVersionUID = 4185366661525672683L;

	public ChallengeException(String message) {
		super(message);
	}
}
