package com.bramero.library_tbs.webutil;

import android.content.Context;

/**
 * String checks of the web library, and which branded build of the host app is running; the
 * branded builds are told apart by their package name.
 */
public class WebStringUtils {
    /** 山东版的包名 */
    private static final String PACKAGE_SHANDONG = "com.bramero.shandong";
    /** 安徽版的包名 */
    private static final String PACKAGE_ANHUI = "com.bramero.anhui";

    /**
     * Only null and "" count as empty; "  " does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Exact package-name match; a build with any other package is neither Shandong nor Anhui.
     */
    public static boolean isShandong(Context context) {
        return PACKAGE_SHANDONG.equals(context.getPackageName());
    }

    public static boolean isAnhui(Context context) {
        return PACKAGE_ANHUI.equals(context.getPackageName());
    }
}
