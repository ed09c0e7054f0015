/*
 * Sends a query request of type "LT" for a stored passid, carrying the BTID and sequence number
 * that UserInfoStore holds for that passid. Both values are read once in the constructor, so later
 * changes to the store do not reach an instance that already exists. The reply is reduced to a
 * single result code delivered through notifyError, and no key is saved.
 */
package com.cmcc.hysso.auth;

import android.content.Context;

import com.cmcc.hysso.sdk.AuthSdk;
import com.cmcc.hysso.util.Logger;

import java.util.Map;

/**
 * @discription 按passid对应的BTID和sqn发起的query请求。
 */
public class LtAuth extends BaseAuth {

    private String passid, btid, sqn;
    /**
     * 获得上下文
     */
    private Context context2;
    /**
     * 获得APPID
     */
    public static String appId4;

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param passid
     *            passid
     * @param appId
     *            APPID
     * @param traceId
     *            InvocationChainId
     */
    public LtAuth(Context context, String passid, String appId, String traceId) {
        // Unlike the other requests, this one passes AuthSdk's current host URL to the base
        // constructor.
        super(context, "LT", AuthSdk.getHostUrl(), "query", appId, traceId);
        this.context2 = context;
        this.passid = passid;
        appId4 = appId;
        Logger.debug("mPassid = " + passid);
        // sqn reads as "0" when none is stored; btid reads as "" when none is stored.
        sqn = UserInfoStore.getSqnAsString(context2, passid);
        btid = UserInfoStore.getBtidByPassid(context2, passid);
    }

    @Override
    protected boolean saveKsInfo(String accessToken, String nonce, long kslifetime, String mKS,
            String secret, long sqn2, String user, String mKs_s) {
        // A query carries no key material, so nothing is saved and false is returned.
        return false;
    }

    @Override
    protected void fillParams() {
        // concat params map
        params.put("BTID", btid);
        params.put("sqn", sqn);
        params.put("appid", appId);
    }

    /**
     * handle response callback.
     * 
     * @param result
     */
    @Override
    protected void handleResponse(Map<String, String> result) {
        if (!result.containsKey("resultCode")) {// 不包含resultCode恒定为系统繁忙
            notifyError(102222);
            return;
        }

        int resultCode = Integer.parseInt(result.get("resultCode"));
        Logger.info("resultCode=" + resultCode);
        // Both branches hand the server's code unchanged to notifyError, so 103000 is delivered
        // through it as well.
        if (103000 != resultCode) { // 直接返回
            notifyError(resultCode);
        } else {
            notifyError(103000);
        }
    }

}
