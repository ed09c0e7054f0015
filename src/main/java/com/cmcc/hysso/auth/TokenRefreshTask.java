/*
 * Refreshes stored key material under auth type "UPD_KS", sending the BTID, a sequence number and
 * an encrypted client nonce to the app URL with an Authorization value. saveKsInfoWithSign chooses
 * the key store call from the auth type it is given. WP and HS use the nonce pair alone, DUP and
 * UP add a digest of the lowercased username and realm, and any other type saves nothing.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.text.TextUtils;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.UUID;

public class TokenRefreshTask extends BaseAuth {

    private String sipApp;
    private String cnonce;
    private String btid;
    private long sqn;
    public static String appId11;
    private String refreshAppId;

    public TokenRefreshTask(Context context, String sipApp, String appId, String username,
                            String btid, long sqn, String authorization) {
        super(context, "UPD_KS", AuthSdk.getAppUrl(), "Authorization", appId, authorization);
        this.sipApp = sipApp;
        this.cnonce = Md5Util.md5Hex(UUID.randomUUID().toString());
        this.btid = btid;
        this.sqn = sqn;
        this.userName = username;
        this.refreshAppId = appId;
        // fillParams sends refreshAppId; appId11 is static and holds the appId of the most
        // recently built instance.
        appId11 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(this.cnonce));
        params.put("isSipApp", this.sipApp);
        params.put("BTID", this.btid);
        params.put("appid", this.refreshAppId);
        params.put("sqn", "" + this.sqn);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        handleAuthResponse(response);
    }

    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid, String btidExpire, long kbb,
                                 String ckiList, String mac) {
        // Always false, because this task stores keys only through saveKsInfoWithSign.
        return false;
    }

    @Override
    protected boolean saveKsInfoWithSign(String ks, String nonce, long ksLifetime, String btid, String btidExpire,
                                         long kbb, String ckiList,
                                         String mac, String authType) {
        boolean result;
        // A null or empty nonce returns false for every auth type.
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            result = false;
        } else {
            Logger.info("UPDATE KS : AUTHTYPE=" + authType + ", nonce=" + nonce
                    + ",btid=" + btid + ",mac=" + mac + ",kslifetime=" + ksLifetime);
            if ("WP".equals(authType)) {
                result = KeyHandlerNative.b(context, ks, nonce,
                        this.cnonce, ksLifetime, btid, kbb, ckiList, mac);

            } else if ("HS".equals(authType)) {
                result = KeyHandlerNative.a(context, ks, nonce,
                        this.cnonce, ksLifetime, btid, kbb, ckiList, mac);

            } else {
                // Unlike the login digests, this one has no password or code and the whole string
                // is lowercased: username "User1" gives "user1:auth.example:" before MD5.
                String userRealm = (this.userName + ":auth.example:").toLowerCase();
                // DUP goes to the ten-argument KeyHandlerNative.b and UP to KeyHandlerNative.a,
                // the same b/a split as WP and HS above.
                if ("DUP".equals(authType)) {
                    userRealm = Md5Util.md5Hex(userRealm);
                    result = KeyHandlerNative.b(context, ks, userRealm, nonce,
                            this.cnonce, ksLifetime, btid, kbb, ckiList, mac);

                } else if ("UP".equals(authType)) {
                    userRealm = Md5Util.md5Hex(userRealm);
                    result = KeyHandlerNative.a(context, ks, userRealm, nonce,
                            this.cnonce, ksLifetime, btid, kbb, ckiList, mac);
                } else {
                    result = false;

                }
            }
        }
        return result;
    }
}
