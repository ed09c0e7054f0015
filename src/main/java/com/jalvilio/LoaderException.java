package com.jalvilio;

/**
 * 类加载器创建失败
 */
public class LoaderException extends RuntimeException {

	private static final long serialVersionUID = -1928360163745104128L;

	/**
	 * Unchecked, so init() can throw it without a throws clause.
	 */
	public LoaderException(String message) {
		super(message);
	}
}
