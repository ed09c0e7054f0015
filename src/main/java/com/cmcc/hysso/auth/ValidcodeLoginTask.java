/*
 * Builds the "RG" request under "UserManage" from a phone number, an RSA-encrypted password and an
 * optional verification code and cert. The reply goes to the base result-code handling, and no key
 * data is stored.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;

public class ValidcodeLoginTask extends BaseAuth {

    private String msisdn;
    private String encPasswd;
    private String validCode;
    private String cert;
    private String appId6;

    public ValidcodeLoginTask(Context context, String msisdn, String pwd, String validCode, String cert, String appId, String url) {
        super(context, "RG", "UserManage", appId, url);
        this.msisdn = msisdn;
        // Encrypted once at construction; only the ciphertext is kept on the instance.
        this.encPasswd = RsaUtil.getInstance(this.context).encryptWithPublicKey(pwd);
        this.validCode = validCode;
        this.cert = cert;
        this.appId6 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("msisdn", msisdn);
        params.put("encpasswd", encPasswd);
        // A null or empty code or cert is left out of params.
        if (!TextUtils.isEmpty(validCode)) {
            params.put("validcode", validCode);
        }
        if (!TextUtils.isEmpty(this.cert)) {
            params.put("cert", this.cert);
        }
        params.put("appid",appId6);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        handleResultCode(response);
    }

    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String key, long kbb, String gbaKeylife, String mac) {
        return false;
    }

}
