/*
 * A single shared instance looks up names and head-name info by phone number through
 * WeixinService. It keeps results in two maps ordered by insertion. Empty names and null infos are
 * not stored, so they are fetched again on every call.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.managecompany.bean.HeadNameInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class HeadNameModel {

    private static HeadNameModel instance = new HeadNameModel();

    private WeixinService weixinService;
    private LinkedHashMap<String, String> nameCache = new LinkedHashMap<String, String>();
    private LinkedHashMap<String, HeadNameInfo> infoCache = new LinkedHashMap<String, HeadNameInfo>();

    private HeadNameModel() {
        weixinService = new WeixinService();
    }

    public static HeadNameModel getInstance() {
        return instance;
    }

    /**
     * A cache hit returns at once. On a miss with more than 200 entries, the map is trimmed before
     * fetching; for example, 201 entries drop to 151, then the new name makes 152.
     */
    public String getHeadName(String tel) {
        String headName = nameCache.get(tel);
        if (headName == null) {
            if (nameCache.size() > 200) {
                trimCache();
            }
            headName = weixinService.getNameByTelInCorp(tel);
            if (!StringUtils.isEmpty(headName)) {
                nameCache.put(tel, headName);
            }
        }
        return headName;
    }

    /**
     * Removes the 50 earliest-inserted keys. Keys are copied to a list first because removing from
     * the map while iterating its keySet would throw ConcurrentModificationException.
     */
    private synchronized void trimCache() {
        Set<String> keySet = nameCache.keySet();
        List<String> keys = new ArrayList<String>();
        int i = 0;
        for (String key : keySet) {
            keys.add(key);
            i++;
            if (i >= 50) {
                break;
            }
        }

        for (String key : keys) {
            nameCache.remove(key);
        }
    }

    public HeadNameInfo getHeadNameInfo(String tel) {
        HeadNameInfo headNameInfo = infoCache.get(tel);
        if (headNameInfo == null) {
            // The size check and trim act on nameCache; infoCache is emptied only by clearCache.
            if (nameCache.size() > 200) {
                trimCache();
            }
            headNameInfo = weixinService.getHeadNameInfo(tel);
            if (headNameInfo != null) {
                infoCache.put(tel, headNameInfo);
            }
        }
        return headNameInfo;
    }

    public void clearCache(){
        nameCache.clear();
        infoCache.clear();
    }

}
