/*
 * IOException subtype for application errors; the cause constructor attaches its cause through
 * initCause and leaves the message null.
 */
package com.jalvilio;

import java.io.IOException;

/**
 * 应用级异常
 * 
 */
public class AppIoException extends IOException {
	private static final long serialVersionUID = -5596590843227115865L;

	public AppIoException(String message) {
		super(message);
	}

	public AppIoException() {
	}

	public AppIoException(Throwable cause) {
		initCause(cause);
	}

}
