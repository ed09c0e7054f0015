/*
 * Asks the server on a new thread whether the logged-in member is a corporate admin, and stores
 * the answer in the ACache under "is_admin". queryAdminStatus sends the member id and app type
 * through HttpUtil's AES request and reads response_body from the JSON reply. It decrypts that
 * body with the AES key for the current user name and writes "true" or "false" from isCorpAdmin.
 * There is no callback, so callers must read the cache after the thread has finished.
 */
package com.calnolor.jttxl.admin;

import android.content.Context;
import android.util.Log;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class QueryIsAdminTool {


    private Context context;
    /**
     * Shared cache that the worker thread writes into.
     */
    private ACache cache;

    public QueryIsAdminTool(Context context) {
        this.context = context;
        cache = ACache.getInstance(context);
    }

    /**
     * 查询是否是管理员，并存储状态
     */
    public void queryAdminStatus() {
        // requestAes returns the reply synchronously, so the network call runs on its own thread
        // and this method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("userId", LoginUtil.getCurrentMemberId());
                map.put("appType", "Android");
                // 查询用户是否是管理员
                final String jsonStr = HttpUtil.getInstance().requestAes(map,
                        "2609");

                Log.i("--->", "2" + jsonStr);
                // 创建json对象
                try {

                    // A null reply, non-JSON text or a missing response_body throws here and lands
                    // in the catch, which leaves any earlier cached flag unchanged.
                    String httpres = new JSONObject(jsonStr).getString("response_body");

                    String myKey = AESUtil.getAesKey(context, LoginUtil.getUserName(context));
                    if (myKey != null && httpres != null) {
                        String aes = AESUtil.decode(myKey, httpres.toString());
                        Log.i("jsonStr--->", "" + aes);
                        if (aes != null) {
                            JSONObject json = new JSONObject(aes);
                            // If the decrypted JSON has no isCorpAdmin key, nothing is written and
                            // the previous value stays.
                            if (json.has("isCorpAdmin")) {
                                if (json.getBoolean("isCorpAdmin")) {
                                    //管理员
                                    cache.put("is_admin", "true");
                                } else {
                                    //不是管理员
                                    cache.put("is_admin", "false");
                                }

                            }
                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

}
