/*
 * Stores and reads one string per logged-in user in ACache.getSecondary(), under the current user
 * name followed by "news.labels".
 */
package com.calnolor.jttxl.util;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;

public class NewLabelsInfoUtils {

    public static void saveNewsLabels(String key) {
        ACache.getSecondary().put(LoginUtil.getCurrentUserName() + "news.labels" + "", key);
    }

    public static String getNewsLabels() {
        String cityCode = "";
        // Any exception from the cache read is printed, and "" is returned instead.
        try {
            cityCode = ACache.getSecondary().getAsString(LoginUtil.getCurrentUserName() + "news.labels" + "");
        } catch (Exception e) {

            e.printStackTrace();
        }
        return cityCode;
    }

}
