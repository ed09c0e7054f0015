/*
 * Logs in with a phone number and an RSA-encrypted password under auth type "RP" with
 * "UserManage", adding a verification code and cert only when given. The reply goes to the base
 * result-code handling, and no key data is stored.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;

public class CodeLoginTask extends BaseAuth {

    private String msisdn;
    private String encPasswd;
    private String validCode;
    private String cert;
    private String appId7;

    public CodeLoginTask(Context context, String msisdn, String pwd, String validCode, String cert, String appId, String url) {
        super(context, "RP", "UserManage", appId, url);
        this.msisdn = msisdn;
        // The password is encrypted once here, so only the ciphertext stays on the instance and
        // every request reuses it.
        this.encPasswd = RsaUtil.getInstance(this.context).encryptWithPublicKey(pwd);
        this.validCode = validCode;
        this.cert = cert;
        this.appId7 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("msisdn", msisdn);
        params.put("encpasswd", encPasswd);
        // TextUtils.isEmpty is true for both null and "", so either one leaves the code or the
        // cert out of the request.
        if (!TextUtils.isEmpty(validCode)) {
            params.put("validcode", validCode);
        }
        if (!TextUtils.isEmpty(this.cert)) {
            params.put("cert", this.cert);
        }
        params.put("appid",appId7);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        handleResultCode(response);
    }

    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String key, long kbb, String gbaKeylife, String mac) {
        // Always false, because this task never saves key information.
        return false;
    }

}
