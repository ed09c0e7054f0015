/*
 * Builds a username and password digest authentication request on top of BaseAuth. The constructor
 * fixes one client nonce per instance, and fillParams sends the username with the password and
 * that nonce RSA-encrypted under the public key. After the server replies, saveKsInfo combines the
 * server nonce, the same client nonce and an MD5 hash of the credentials, and KeyHandlerNative
 * derives key material from them. handleResponse hands the reply to the shared handleAuthResponse
 * path.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

/**
 * @discription 用户名密码摘要认证请求。
 */
public class DigestAuth extends BaseAuth {

    private String password, encPasswd;
    private String isSipApp;
    private String cnonce;
    /**
     * 获得APP
     */
    public static String appId5;
    /**
     * 获得auth类型
     */
    private static String authType2;

    /**
     * One generator is shared by all instances; it supplies the 128 random bits behind each client
     * nonce.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param userName
     *            用户名
     * @param password
     *            密码
     * @param isSipApp
     *            是否SIP应用
     * @param authType
     *            认证类型
     * @param appId
     *            APPId
     * @param traceId
     *            InvocationChainId
     */
    public DigestAuth(Context context, String userName, String password, String isSipApp,
            String authType, String appId, String traceId) {
        super(context, authType, appId, traceId);
        this.userName = userName;
        this.password = password;
        // The nonce is a random 128-bit integer written in hex and then MD5-hexed, which gives 32
        // hex characters; it must not change after construction, because saveKsInfo reuses it once
        // the server answers.
        cnonce = Md5Util.md5Hex(new BigInteger(128, RANDOM).toString(16));
        this.isSipApp = isSipApp;
        // These statics are overwritten by every new instance, so they hold the values of the most
        // recently constructed request, which is not necessarily this one.
        appId5 = appId;
        authType2 = authType;
    }

    @Override
    protected void fillParams() {
        Logger.info("doPrepareParams for authType : " + authType2);
        encPasswd = RsaUtil.getInstance(context).encryptWithPublicKey(password);
        params.put("username", userName);
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(cnonce));
        params.put("encpasswd", encPasswd);
        params.put("isSipApp", isSipApp);
        // concat params map
        params.put("appid", appId);

    }

    @Override
    protected boolean saveKsInfo(String passid, String nonce, long kslifetime, String btid,
            String ks, long sqn, String bsfResponseBlock, String mac) {
        // With no server nonce no key can be derived, so false is returned before the native
        // generator is called.
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            return false;
        }

        // ha1 is the MD5 hex of "user:realm:password", the same shape as an HTTP Digest HA1, with
        // a fixed realm string.
        String ha1 = Md5Util.md5Hex(userName + ":" + "auth.provider.example" + ":" + password);
        Logger.info("result : nonce=" + nonce + ",cnonce=" + cnonce + ",btid="
                + btid + ",mac=" + mac + ",kslifetime=" + kslifetime + ",sqn=" + sqn);

        return KeyHandlerNative.generateKs(context, passid, ha1, nonce, cnonce, kslifetime, btid, sqn,
                bsfResponseBlock, mac);
    }

    @Override
    protected void handleResponse(Map<String, String> result) {
        handleAuthResponse(result);
    }
}
