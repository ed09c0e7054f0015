package com.jalvilio;

/**
 * 异常工具
 */
public final class ExceptionUtil {

	/**
	 * 设置异常的原因；原因已设置过时忽略
	 */
	public static void initCause(Throwable throwable, Throwable cause) {
		// A cause given to the constructor also counts as set, so the call is then a no-op.
		try {
			throwable.initCause(cause);
		} catch (IllegalStateException e) {
			// 原因只能设置一次
		}
	}
}
