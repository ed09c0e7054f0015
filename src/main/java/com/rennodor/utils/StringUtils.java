package com.rennodor.utils;

/**
 * 字符串工具类（commons-lang 的同名方法）
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * null 或长度为 0
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * null、长度为 0 或只含空白字符
     */
    public static boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        // Uses Character.isWhitespace, so a non-breaking space counts as content, not blank.
        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }

    /**
     * 为空时返回空串，null 不会传给调用方
     */
    public static String defaultIfEmpty(String str) {
        return defaultIfEmpty(str, "");
    }

    public static String defaultIfEmpty(String str, String defaultStr) {
        // Only null and "" are replaced; whitespace-only strings are returned as they are. A null
        // defaultStr makes the result null.
        return isEmpty(str) ? defaultStr : str;
    }
}
