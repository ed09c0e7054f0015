package com.rennodor.utils;

import java.util.Collection;
import java.util.Map;

/**
 * 空值判断
 */
public final class Nulls {

    private Nulls() {
    }

    /**
     * null 或长度为 0 的字符串
     */
    public static boolean empty(CharSequence value) {
        // Same test as StringUtils.isEmpty; whitespace is not empty.
        return value == null || value.length() == 0;
    }

    public static boolean empty(Collection<?> value) {
        return value == null || value.isEmpty();
    }

    public static boolean empty(Map<?, ?> value) {
        return value == null || value.isEmpty();
    }

    /**
     * An array holding only null elements still counts as non-empty.
     */
    public static boolean empty(Object[] value) {
        return value == null || value.length == 0;
    }
}
