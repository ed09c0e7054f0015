/*
 * Sends a "VC" request of kind "UserManage" for a phone number and message type, with a random
 * client nonce that is RSA-encrypted under the public key. The reply is passed to BaseAuth's
 * handleResultCode. saveKsInfo always returns false, so no key is stored.
 */
package com.cmcc.hysso.auth;

import android.content.Context;

import com.cmcc.hysso.util.Md5Util;
import com.cmcc.hysso.util.RsaUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Map;

public class UserManageVcAuth extends BaseAuth {

    private String appId3;
    private String msisdn;
    private String msgType;
    private String cnonce;

    private static final SecureRandom RANDOM = new SecureRandom();

    public UserManageVcAuth(Context context, String msisdn, String msgType, String appId,
            String traceId) {
        super(context, "VC", "UserManage", appId,
                traceId);
        this.msisdn = msisdn;
        this.msgType = msgType;
        // The nonce uses the same scheme as DigestAuth, 128 random bits in hex and then MD5-hexed;
        // here it is only sent encrypted and is not used again afterwards.
        this.cnonce = Md5Util.md5Hex(new BigInteger(128, RANDOM).toString(16));
        this.appId3 = appId;
    }

    @Override
    protected void fillParams() {
        params.put("msisdn", msisdn);
        params.put("msgtype", msgType);
        params.put("enccnonce", RsaUtil.getInstance(context).encryptWithPublicKey(cnonce));
        // The appid is taken from this class's own copy, which the constructor sets from its appId
        // argument.
        params.put("appid", appId3);

    }

    @Override
    protected boolean saveKsInfo(String btid, String nonce, long kslifetime, String mac, String ks,
            long sqn, String bsfResponseBlock, String msisdb) {
        return false;
    }

    @Override
    protected void handleResponse(Map<String, String> result) {
        handleResultCode(result);

    }
}
