package com.calnolor.jttxl.util;

/**
 * 密码规则检查
 */
public class PwdCheckUtil {

	private PwdCheckUtil() {
	}

	/**
	 * 只由字母和数字组成，且两种都有
	 */
	public static boolean isLetterDigit(String password) {
		// A null or empty password fails.
		if (password == null || password.length() == 0) {
			return false;
		}
		boolean hasDigit = false;
		boolean hasLetter = false;
		for (int i = 0; i < password.length(); i++) {
			char c = password.charAt(i);
			if (c >= '0' && c <= '9') {
				hasDigit = true;
			} else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
				hasLetter = true;
			} else {
				// Only ASCII letters and digits are allowed. "abc123" passes, while "abc", "123"
				// and "abc 123" fail.
				return false;
			}
		}
		return hasDigit && hasLetter;
	}
}
