package com.calnolor.jttxl.ui.im.util;

/**
 * Base64 编解码，交给 android.util.Base64
 */
public class Base64 {

    /** 不换行 */
    public static final int NO_WRAP = android.util.Base64.NO_WRAP;

    public static byte[] decode(String str) {
        // Uses DEFAULT flags; input that is not valid Base64 throws IllegalArgumentException.
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    /**
     * 编码为不换行的 Base64 文本
     */
    public static String encodeBytes(byte[] source) {
        // NO_WRAP leaves out the line breaks DEFAULT would insert, so the text is one line.
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
