/*
 * Builds a sign-in URL that starts with the address in hdhLoginUrl, using the current user name
 * and the current time. buildLoginUrl RSA-encrypts and URL-encodes the user name for the telNo
 * parameter and adds the fixed channel and activity values. It then appends an MD5 signature that
 * md5Sign computes from the plain user name and the same timestamp, after swapSegments has
 * reordered both of them. Failures in encryption or hashing come out as unchecked
 * RuntimeExceptions that carry only the original message.
 */
package com.calnolor.jttxl.ui.im.workplatform.manager;

import android.app.Activity;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.im.announcement.util.RSAUtil;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

public class HDHManager {


    private static String ykLoginUrl = "http://203.0.113.10:8082/ykdh/hdhLogin?";//测试环境后台地址

    private static String hdhLoginUrl = "http://login.example/hdhLogin?";//热点后台地址

    private static String channelCode = "YOUR_CHANNEL_CODE";

    private static String activityId = "yd";

    public String buildLoginUrl(Activity activity){

        String telNo = encryptPhone(LoginUtil.getCurrentUserName());

        // The time is read once, so the time parameter and the value signed by md5Sign are
        // identical; reading the clock twice could let them differ across a second boundary.
        String time = currentTimestamp();

        StringBuffer sb = new StringBuffer();

        // Only telNo is URL-encoded; the channel, the activity id, the 14-digit time and the
        // 32-character hex MD5 are appended as they are.
        sb.append(hdhLoginUrl).append("telNo=")
                .append(telNo).append("&channel="+channelCode)
                .append("&activityid="+activityId).append("&time="+time)
                .append("&s="+md5Sign(LoginUtil.getCurrentUserName(),time));
        return sb.toString();
    }

    // 号码与时间各自交换首尾片段后拼接，再取MD5作为签名
    private String md5Sign(String telNo, String time) {
        try {
            StringBuffer telNoBuilder = new StringBuffer();
            telNoBuilder.append(telNo);
            // For an 11-character name such as "ABCDEFGHIJK", the first 6 and the last 5
            // characters trade places, giving "GHIJKABCDEF".
            String telPart = swapSegments(telNoBuilder.toString(), 6, 5);
            StringBuffer timeBuilder = new StringBuffer();
            timeBuilder.append(time);
            // The 14-character yyyyMMddHHmmss time becomes HHmmss followed by yyyyMMdd.
            String timePart = swapSegments(timeBuilder.toString(), 8, 6);

            byte[] source = (telPart + timePart).getBytes("UTF-8");
            String s = DigestUtils.md5Hex(source);
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Puts the last segLength2 characters in front and the first segLength1 characters at the end.
     * This is an exact swap only when the length equals segLength1 + segLength2. A string shorter
     * than the longer segment throws StringIndexOutOfBoundsException, and the trim removes any
     * outer whitespace from the result.
     */
    private static String swapSegments(String src, int segLength1, int segLength2){
        StringBuffer builder = new StringBuffer();
        builder.append(src);
        String seg1 = builder.substring(0,segLength1);
        builder.replace(0, segLength1, builder.substring(builder.length() - segLength2, builder.length()));
        builder.replace(builder.length() - segLength2, builder.length(), seg1);
        return builder.toString().trim();
    }

    private String encryptPhone(String phone) {
        try {
            String encryptPublicKey = RSAUtil.encryptPublicKey(phone,"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCm4cVdoWpg+vHsSF5SijEzIOpkij8Un1fE1ZuuK/22VWxf2X9l5StNbxmPAYBoeQtqkK663FEWokT5+jCQMO43U7iwKgrgwLLl8uU52/yt/OcwXksXPfxVHMZ38OLEFwcn/P5fpgmhEKDx1VuDnyIKuQnY1WOo1IBZ/H0LApilnQIDAQAB");
            // The single-argument URLEncoder.encode uses the platform default charset and escapes
            // characters such as '+', '/' and '=', so the encrypted string can sit in a query
            // parameter.
            return URLEncoder.encode(encryptPublicKey);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static String currentTimestamp() {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call avoids sharing one; it
        // formats in the device's default time zone.
        DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date());
    }


}
