/*
 * Verification-code login under auth type "DUP": it sends the username and code with an
 * RSA-encrypted client nonce. On a reply with a nonce, it hashes the username and code into a
 * digest and passes that with the server's key data to KeyHandlerNative.b.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.UUID;

public class SmsCodeLoginTask extends BaseAuth {

    private String verificationCode;
    private String cnonce;
    private String sipApp;
    /**
     * fillParams sends loginAppId as appid. appId10 is static, so it only holds the value from the
     * most recently built instance.
     */
    private String loginAppId;
    public static String appId10;

    public SmsCodeLoginTask(Context context, String userName, String verificationCode,
                            String sipApp, String appId, String url) {
        super(context, "DUP", appId, url);
        this.userName = userName;
        this.verificationCode = verificationCode;
        this.sipApp = sipApp;
        // The nonce is fixed per instance, so the value sent encrypted matches the one used when
        // saving keys.
        this.cnonce = Md5Util.md5Hex(UUID.randomUUID().toString());
        this.loginAppId = appId;
        appId10 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("username", userName);
        params.put("verificationcode", verificationCode);
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(this.cnonce));
        params.put("isSipApp", sipApp);
        params.put("appid",loginAppId);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        handleAuthResponse(response);
    }

    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String btidExpire, long kbb,
                                 String ckiList, String mac) {
        boolean result;
        // A null or empty nonce returns false before any digest is made.
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            result = false;
        } else {
            // Same shape as the password login, with the code in place of the password. For
            // example, user "u1" with code "1234" hashes "u1:auth.example:1234".
            String userDigest = Md5Util.md5Hex((this.userName + ":auth.example:" + this.verificationCode));
            Logger.info("result : nonce=" + nonce + ",btid=" + btid + ",mac="
                    + mac + ",kslifetime=" + ksLifetime);
            result = KeyHandlerNative.b(context, ks, userDigest, nonce,
                    this.cnonce, ksLifetime, btid, kbb, ckiList, mac);
        }

        return result;
    }

}
