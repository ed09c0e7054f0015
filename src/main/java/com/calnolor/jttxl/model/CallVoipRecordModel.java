/*
 * Holds the current user's VoIP call records in a lazily created singleton. getRecords fills the
 * in-memory list from a JSON string cached in a per-user SharedPreferences file whenever the list
 * is empty, then returns the live list itself. clearRecords empties only that list.
 */
package com.calnolor.jttxl.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.model.bean.VoipContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * voip通话记录
 */
public class CallVoipRecordModel {

    private List<VoipContactBean> records = new ArrayList<>();

    private CallVoipRecordModel() {
    }

    public static CallVoipRecordModel getInstance() {
        // The holder class loads on the first call, so the class loader creates the single
        // instance lazily and only once.
        return CallVoipRecordModelHolder.instance;
    }

    private static class CallVoipRecordModelHolder {
        private static CallVoipRecordModel instance = new CallVoipRecordModel();
    }

    /**
     * 获取通话记录
     */
    public List<VoipContactBean> getRecords() {
        loadRecords();
        return records;
    }

    /**
     * 加载通话记录
     */
    private void loadRecords() {
        // A non-empty list is reused as is, so later changes to the stored string are not picked
        // up while it holds entries.
        if (records == null || records.isEmpty()) {
            String cacheData = getPreferences().getString("key_voip_records", null);
            if (StringUtils.isNotEmpty(cacheData)) {
                records = JSON.parseArray(cacheData, VoipContactBean.class);
            }
            // Keeps getRecords from returning null even when parsing yields null.
            if (records == null) {
                records = new ArrayList<>();
            }
        }
    }

    /**
     * 清除所有通话记录
     */
    public void clearRecords() {
        if (records != null) {
            records.clear();
        }
    }

    /**
     * 获取存储
     */
    private SharedPreferences getPreferences() {
        // The file name joins the class name with the current user name, so each user reads
        // separate records.
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + LoginUtil.getCurrentUserName(), Context.MODE_PRIVATE);
    }
}
