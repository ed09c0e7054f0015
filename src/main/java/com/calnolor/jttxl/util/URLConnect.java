/*
 * Builds server URLs, host names and per-user names from values cached in ACache under sysUrl,
 * newFileUrl, shareUrl and sysSocket, plus the logged-in user name. getUrlForPath picks the base
 * for a path, choosing the file server for paths under group. resolveUrl joins that base to
 * relative links, and several helpers append a suffix such as cag/ or compcag/ to sysUrl.
 */
package com.calnolor.jttxl.util;

import android.content.Context;
import android.util.Patterns;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.util.ACache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class URLConnect {

    public static String getSysUrl(Context context) {
        ACache cache = ACache.get(context.getApplicationContext());
        return cache.getAsString("sysUrl");
    }


    public static String getUrlForPath(Context context, String path) {
        ACache cache = ACache.get(context.getApplicationContext());

        String sysUrl;
        // Paths starting with group or /group use newFileUrl, falling back to sysUrl when it is
        // unset. Only the base is returned, and the caller appends the path.
        if (StringUtils.isEmpty(path) ||
                (!path.startsWith("group") && !path.startsWith("/group"))) {
            sysUrl = cache.getAsString("sysUrl");
        } else {
            sysUrl = cache.getAsString("newFileUrl");
            if (StringUtils.isEmpty(sysUrl)) {
                sysUrl = cache.getAsString("sysUrl");
            } else if (!sysUrl.endsWith("/") && !path.startsWith("/")) {
                sysUrl = sysUrl + "/";
            }
        }
        return sysUrl;
    }

    public static String getUrl(Context context, String path) {
        Context ctx = context.getApplicationContext();
        return getUrlForPath(ctx, path);
    }

    public static String getSysHost(Context context) {
        ACache cache = ACache.get(context.getApplicationContext());
        String sysUrl = cache.getAsString("sysUrl");
        // Once the scheme is stripped, everything before the last colon is returned, so host:8080/
        // yields host. Without a colon, lastIndexOf gives -1 and substring throws.
        sysUrl = sysUrl.replace("http://", "");
        int index = sysUrl.lastIndexOf(":");
        String host = sysUrl.substring(0, index);
        return host;
    }

    public static String getSysSocket(Context context) {
        ACache cache = ACache.get(context.getApplicationContext());
        return cache.getAsString("sysSocket");
    }


    public static String getDbName(Context context) {
        context = context.getApplicationContext();
        return buildDbName(context);
    }

    public static String buildDbName(Context context) {
        final String username = LoginUtil.getUserName(context.getApplicationContext());
        final StringBuilder dbNameBuilder = new StringBuilder();
        // Produces vwt_<user name>_db, so each user gets a separate database name.
        dbNameBuilder.append("vwt").append("_").append(username).append("_").append("db");
        return dbNameBuilder.toString();
    }

    public static String getShareUrl(Context context) {
        ACache cache = ACache.get(context.getApplicationContext());
        String shareUrl = cache.getAsString("shareUrl");
        String shareUrlAPP = "";
        if (StringUtils.isEmpty(shareUrl)) {
            return "";
        } else if (shareUrl.contains("?")) {
            shareUrlAPP = shareUrl + "&mo=" + LoginUtil.getUserName(context.getApplicationContext()) + "&so=";
            return shareUrlAPP;
        } else {
            // Otherwise a fixed download page is used. mo is set to the last random number in
            // 1..1000 followed by the user name, and so is set to that same number.
            int randomNumber = 0;
            for (int i = 0; i < 10000; i++) {
                Random random = new Random();
                randomNumber = random.nextInt(1000) + 1;
            }
            shareUrlAPP = "http://www.portal.example/h5/html/download/index.html?mo=" + randomNumber + LoginUtil.getUserName(context.getApplicationContext()) + "&so=" + randomNumber;
            return shareUrlAPP;
        }
    }

    public static String getCagUrl(Context context) {
        return getSysUrl(context.getApplicationContext()) + "cag/";
    }

    public static String getCompCagUrl(Context context) {
        return getSysUrl(context.getApplicationContext()) + "compcag/";
    }

    public static void setNewFileUrl(Context context, String url) {
        ACache cache = ACache.get(context.getApplicationContext());
        // Empty values or values without http are ignored, keeping the previous newFileUrl.
        if (!StringUtils.isEmpty(url) && url.contains("http")) {
            cache.put("newFileUrl", url);
        }
    }

    public static String buildUniqueUrl(String path) {
        // A random UUID is appended as the query string, so each call yields a different URL for
        // the same path.
        return new StringBuilder(getSysUrl(VWeChatApplication.getInstance())).append(path)
                .append("?")
                .append(UUID.randomUUID()).toString();
    }

    // 解析不完整的链接, 例如/media/img/1
    public static String resolveUrl(String url) {
        // 要注意判断是不是web_url,因为有的网络链接是已www,但是有的是直接就域名
        if (StringUtils.isNotEmpty(url) && !Patterns.WEB_URL.matcher(url).matches()) {
            // Any input that Patterns.WEB_URL does not match as a whole gets its base prefixed,
            // e.g. group1/a.jpg gets the newFileUrl base; empty input is returned unchanged.
            url = getUrlForPath(VWeChatApplication.getInstance(), url) + url;
        }
        return url;
    }

    public static String getNewFileUrl() {
        ACache cache = ACache.get();
        return cache.getAsString("newFileUrl");
    }


    public static String getCompCagUrlDirect(Context context) {
        return getSysUrl(context) + "compcag/";
    }

    /**
     * 当前用户今天的日志文件名（同 LogFileUtil：yyyy-MM-dd_用户名.txt）
     */
    public static String getLogFileName(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_"
                + LoginUtil.getUserName(context.getApplicationContext()) + ".txt";
    }
}
