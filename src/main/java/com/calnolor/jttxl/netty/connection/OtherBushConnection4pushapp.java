/*
 * Holds static push-data lists shared by all callers and reads one cached push-data record per
 * enterprise. loadPushData looks up a string stored under a key prefix followed by the
 * enterprise's corp id and parses it with Gson into an AppPushData. addPushData and clearPushData
 * only touch the static list.
 */
package com.calnolor.jttxl.netty.connection;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.ui.im.workplatform.model.AppPushData;
import com.calnolor.jttxl.util.SPUtils;

import java.util.ArrayList;

public class OtherBushConnection4pushapp {
    private static ArrayList<AppPushData> pushDataList = new ArrayList<AppPushData>();
    private static ArrayList<AppPushData> cachedPushData = new ArrayList<AppPushData>();
    public static OtherBushConnection4pushapp instance = new OtherBushConnection4pushapp();

    public static Boolean enabled = false;

    public void addPushData(AppPushData pushData) {
        pushDataList.add(pushData);
    }

    public AppPushData loadPushData(EnterpriseInfo enterpriseInfo, Context context){
        AppPushData appPushData = null;

        // 从缓存读取
        String cache = null;
        try {
            // Any failure while building the key or reading the cache, such as a null enterprise,
            // leaves cache null.
            String cacheKey = "gzt_push_appdata" + enterpriseInfo.getCorpId();
            cache = SPUtils.getString3(context,cacheKey);
        }catch (Exception e){

        }
        Gson g = new Gson();
        // An empty or missing cached string returns null.
        if (!TextUtils.isEmpty(cache)){
            appPushData = g.fromJson(cache,AppPushData.class);
            return appPushData;
        }

        return appPushData;
    }

    public void clearPushData() {
        if (pushDataList != null) {
            pushDataList.clear();
        }
    }
}
