/*
 * Keeps each company's custom corp and dept addresses in a preferences file and refreshes them
 * from the server. syncCustomConfig sends one request with code 2202 per company id, carrying the
 * last stored update time. When that reply's logoflag is true, it sends a second request with code
 * 2201 and saves that reply together with its new update time. Saving also sends a broadcast so
 * the address book screen reloads. getCorpUrl and getDeptUrl read the saved values and return an
 * empty string until a sync has stored one.
 */
package com.calnolor.jttxl.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.network.task.RequestThread;

import java.util.HashMap;

/**
 * 企业自定义配置
 */
public class CorpCustomModel {
    private static final CorpCustomModel INSTANCE = new CorpCustomModel();

    private CorpCustomModel() {
    }

    public static CorpCustomModel getInstance() {
        return INSTANCE;
    }

    /**
     * 同步自定义配置
     */
    public void syncCustomConfig() {
        // The ids come as one comma-separated string: for example "a,b" gives two requests, and an
        // empty string gives one request with an empty id.
        String[] corpArray = LoginUtil.getMoreRoleAllCorpIds().split(",");
        if (corpArray != null) {
            // corpId is final so both nested listeners can capture it; each reply is tied to its
            // company through this captured value, not through the response.
            for (final String corpId : corpArray) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("corpid", corpId);
                params.put("updatetime", getUpdateTime(corpId));
                // Replies arrive in this listener; a null object, or a logoflag that is missing or
                // false, ends the sync for this company without a second request.
                new RequestThread(new IBusinessListener() {
                    @Override
                    public void onJsonResult(JSONObject object) {
                        // 检测是否有变化
                        if (object != null && Boolean.TRUE.equals(object.getBoolean("logoflag"))) {
                            // 获取地址
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("corpid", corpId);
                            // The second request carries only the company id; its reply supplies
                            // the new update time and both addresses.
                            new RequestThread(new IBusinessListener() {
                                @Override
                                public void onJsonResult(JSONObject object) {
                                    // 保存地址
                                    saveCustomConfig(corpId, object);
                                }

                                @Override
                                public void onHttpResponse(HttpResponse response) {

                                }
                            }, params, "2201");
                        }

                    }

                    // HTTP-level responses are ignored here and in the inner listener, so a failed
                    // request leaves the stored values unchanged.
                    @Override
                    public void onHttpResponse(HttpResponse response) {

                    }
                }, params, "2202");
            }
        }
    }

    /**
     * 获取自定义配置最后更新时间
     *
     * @param corpId
     */
    private String getUpdateTime(String corpId) {
        // Keys have a per-field prefix and end with the company id, so values for several
        // companies share one file.
        String data = getPreferences().getString("CUSTOM_UPDATETIME" + corpId, "");
        return data;
    }

    /**
     * 获取存储
     */
    private SharedPreferences getPreferences() {
        // The file name does not include the user name, so all logins on the device share these
        // values.
        return VWeChatApplication.getInstance().getSharedPreferences(CorpCustomModel.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * 保存自定义配置地址
     *
     * @param corpId
     * @param data
     */
    private void saveCustomConfig(String corpId, JSONObject data) {
        // A null reply is skipped, which keeps the previous values.
        if (data != null) {
            getPreferences().edit()
                    .putString("CUSTOM_UPDATETIME" + corpId, data.getString("updatetime"))
                    .putString("CUSTOM_CORP_URL" + corpId, data.getString("corp"))
                    .putString("CUSTOM_DEPT_URL" + corpId, data.getString("dept"))
                    .apply();

            // 发送广播刷新通讯录界面
            Intent upDataIntent = new Intent("com.bramero.WeixinAddressActivity");
            upDataIntent.putExtra("type", 1003);
            // Sent after apply(), which updates the in-memory preferences at once, so getCorpUrl
            // and getDeptUrl already return the new values when receivers react.
            VWeChatApplication.getInstance().sendBroadcast(upDataIntent);
        }
    }

    /**
     * 获取自定义企业配置地址
     *
     * @param corpId
     */
    public String getCorpUrl(String corpId) {
        String data = getPreferences().getString("CUSTOM_CORP_URL" + corpId, "");
        return data;
    }

    /**
     * 获取自定义部门配置地址
     *
     * @param corpId
     */
    public String getDeptUrl(String corpId) {
        String data = getPreferences().getString("CUSTOM_DEPT_URL" + corpId, "");
        return data;
    }
}
