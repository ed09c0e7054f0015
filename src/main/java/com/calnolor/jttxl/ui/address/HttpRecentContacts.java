/*
 * Sends a recent-contact record to the server. postRecentContact posts the id as toUserId with
 * request code 10001 on a new thread, then reads the reply on the UI thread.
 */
package com.calnolor.jttxl.ui.address;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 上传最近联系人
 */

public class HttpRecentContacts {

    public void postRecentContact(final Context context,final String userId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("toUserId", userId);
                // The context is later cast to Activity to return to the UI thread, so callers
                // must pass an Activity.
                final String result = HttpUtil.getInstance().requestPlain(map, "10001");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty reply ends here; any other reply is parsed as an HttpResponse
                        // and compared with code 0000.
                        if (StringUtils.isEmpty(result)) {
                            return;
                        }

                        HttpResponse response = JSON.parseObject(result, HttpResponse.class);
                        if ("0000".equals(response.getResponseCode())) {
                        }
                    }
                });
            }
        }).start();
    }

}
