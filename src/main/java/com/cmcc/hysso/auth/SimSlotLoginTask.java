/*
 * Login tied to a SIM slot and, once set, to a specific Network. It starts as "WP_AUTH" and
 * retries once as "WP_AUTH_BACKUP" when the reply code is not 103000. After a redirect token it
 * resends as "WP" with that token as cert. Other replies go to the base auth handling, and
 * saveKsInfo passes the key data with the per-instance client nonce to KeyHandlerNative.b.
 */
package com.cmcc.hysso.auth;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.cmcc.hysso.util.Logger;
import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.util.Map;
import java.util.UUID;

public class SimSlotLoginTask extends BaseAuth {
    private String cnonce;
    /**
     * Saved by start so that the backup retry and the redirect can restart with the caller's
     * original callback.
     */
    private BaseAuth.Callback callback2;
    private String sipApp;
    public static String appId12;

    public SimSlotLoginTask(Context context, String sipApp, String appId, int simIndex, String url) {
        super(context, "WP_AUTH", appId, url);
        this.cnonce = Md5Util.md5Hex(UUID.randomUUID().toString());
        appId12 = appId;
        this.sipApp = sipApp;
        this.simId = simIndex;

    }


    @Override
    protected void fillParams() {
        params.put("kek", RsaUtil.getInstance(context).encryptWithPublicKey(this.cnonce));
        params.put("isSipApp", sipApp);
        params.put("appid",appId);
    }

    @Override
    public void setNetwork(Network network) {
        this.network = network;
    }

    @Override
    public void start(BaseAuth.Callback callback) {
        this.callback2 = callback;
        super.start(callback);
    }

    @Override
    protected void handleResponse(Map<String, String> response) {
        // Because authType becomes "WP_AUTH_BACKUP" here, a second failure no longer matches and
        // goes to handleAuthResponse, so there is at most one backup attempt.
        if (103000 != checkResponse(response, false) && "WP_AUTH".equals(authType)) {
            Logger.info("WP_AUTH  request failed,Starting WP_AUTH request to BACKUP url.");
            // Any cert entry is dropped so the backup request goes out without one.
            params.remove("cert");
            super.setAuthType("WP_AUTH_BACKUP");
            start(callback2);
        } else {
            Logger.info("WP request success , parseResultAndKs(HttpResponse)");
            handleAuthResponse(response);
        }
    }


    @Override
    protected boolean saveKsInfo(String ks, String nonce, long ksLifetime, String btid,
                                 String btidExpire, long kbb, String ckiList, String mac) {
        boolean result = true;
        if (TextUtils.isEmpty(nonce)) {
            Logger.info("nonce is null");
            result = false;
        } else {
            Logger.info("result : nonce=" + nonce + "," +
                    "btid=" + btid + ",mac="
                    + mac + ",kslifetime=" + ksLifetime);
            result = KeyHandlerNative.b(context, ks, nonce,
                    this.cnonce, ksLifetime, btid, kbb, ckiList, mac);

        }

        return result;
    }

    @Override
    protected void handleRedirectToken(String token) {
        setAuthType("WP");
        params.put("cert", token);
        params.put("appid",appId);
        // Calls the base start directly, because callback2 already holds the caller's callback.
        super.start(callback2);
    }

}
