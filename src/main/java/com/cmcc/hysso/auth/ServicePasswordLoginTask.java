/*
 * Password login under auth type "SUP": it sends the username, the province and the RSA-encrypted
 * password and client nonce. On a reply with a nonce, it hashes the username and plain password
 * into a digest and passes that with the server's key data to KeyHandlerNative.b.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.UUID;

/**
 * 服务密码登录/密码登录
 * 
 */
public class ServicePasswordLoginTask extends BaseAuth {

    private String password;
    private String province;
    private String cnonce;
    private String sipApp;
    /**
     * Static, so it holds the appId of the most recently built instance. fillParams sends the
     * inherited appId instead.
     */
    public static String appId8;

    public ServicePasswordLoginTask(Context context, String username, String password, String province, String sipApp, String appId, String url) {
        super(context, "SUP", appId, url);
        this.password = password;
        this.userName = username;
        this.province = province;
        this.sipApp = sipApp;
        // The nonce is fixed per instance, so the value sent encrypted in fillParams is the same
        // one later passed to KeyHandlerNative.b.
        this.cnonce = Md5Util.md5Hex(UUID.randomUUID().toString());
        appId8 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("username", userName);
        params.put("encpasswd", RsaUtil.getInstance(context).encryptWithPublicKey(password));
        params.put("province", province);
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(cnonce));
        params.put("isSipApp", sipApp);
        params.put("appid",appId);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        handleAuthResponse(response);
    }

    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String btidExpire, long kbb,
                                 String ckiList, String mac) {
        boolean result;
        // A null or empty nonce returns false before any digest is computed.
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            result = false;
        } else {
            // MD5 hex of "username:auth.example:password", built from the plain password rather
            // than the ciphertext that was sent.
            String userDigest = Md5Util.md5Hex((this.userName + ":auth.example:" + this.password));
            Logger.info("result : nonce=" + nonce + ",btid=" + btid + ",mac="
                    + mac + ",kslifetime=" + ksLifetime);
            result = KeyHandlerNative.b(context, ks, userDigest, nonce,
                    cnonce, ksLifetime, btid, kbb, ckiList, mac);
        }

        return result;
    }

}
