package com.cmcc.hysso.auth;

/*
 * Stand-in for the SSO SDK's native key handler (a JNI library, which no JVM can load): keeps the
 * session keys (KS) the login tasks hand it and signs tokens with them, in plain Java. The method
 * names are the native library's. Key material that the native library embeds (a(int)) is not
 * provided: it returns an empty string.
 */

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KeyHandlerNative {

    private static final String PREFS = "hysso_ks";
    private static Context appContext;

    private KeyHandlerNative() {
    }

    /**
     * 初始化
     */
    public static void a(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * 内置密钥的第 index 段：不提供
     */
    public static String a(int index) {
        return "";
    }

    /**
     * 用户的签名 token：用该用户的 KS 对 username|appkey|sqn|traceId 做 HMAC-SHA256；没有 KS 时为 null
     */
    public static String a(Context context, String username, String appkey, long sqn, String traceId) {
        String passid = UserInfoStore.getPassidByUser(context, username);
        String btid = passid == null ? null : UserInfoStore.getBtidByPassid(context, passid);
        String ks = btid == null ? null : prefs(context).getString(btid, null);
        if (ks == null) {
            return null;
        }
        return hmac(ks, username + "|" + appkey + "|" + sqn + "|" + traceId);
    }

    public static boolean a(Context context, String ks, String nonce, String cnonce, long ksLifetime,
            String btid, long kbb, String ckiList, String mac) {
        return save(context, btid, ks, nonce + ":" + cnonce);
    }

    public static boolean b(Context context, String ks, String nonce, String cnonce, long ksLifetime,
            String btid, long kbb, String ckiList, String mac) {
        return save(context, btid, ks, cnonce + ":" + nonce);
    }

    public static boolean a(Context context, String ks, String userRealm, String nonce, String cnonce,
            long ksLifetime, String btid, long kbb, String ckiList, String mac) {
        return save(context, btid, ks, userRealm + ":" + nonce + ":" + cnonce);
    }

    public static boolean b(Context context, String ks, String userDigest, String nonce, String cnonce,
            long ksLifetime, String btid, long kbb, String ckiList, String mac) {
        return save(context, btid, ks, userDigest + ":" + cnonce + ":" + nonce);
    }

    /**
     * 摘要认证后生成 KS：MD5(ha1:nonce:cnonce)
     */
    public static boolean generateKs(Context context, String passid, String ha1, String nonce, String cnonce,
            long ksLifetime, String btid, long sqn, String bsfResponseBlock, String mac) {
        if (btid == null || nonce == null) {
            return false;
        }
        prefs(context).edit().putString(btid, md5(ha1 + ":" + nonce + ":" + cnonce)).commit();
        return true;
    }

    public static void removeKs(Context context, String passid) {
        String btid = UserInfoStore.getBtidByPassid(context, passid);
        if (btid != null) {
            prefs(context).edit().remove(btid).commit();
        }
    }

    public static void clearAllKs() {
        if (appContext != null) {
            prefs(appContext).edit().clear().commit();
        }
    }

    private static boolean save(Context context, String btid, String ks, String material) {
        if (btid == null || ks == null) {
            return false;
        }
        prefs(context).edit().putString(btid, hmac(ks, material)).commit();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String md5(String data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
        }
        return sb.toString();
    }
}
