/*
 * Stores per-user settings for silent background contact updates in SharedPreferences: a pending
 * update count, a threshold for that count, and a flag for whether background updating is allowed.
 * Each accessor opens a preferences file named from the class name plus the current user name, so
 * the values change when a different user is logged in. isWithinSilentLimit combines the count and
 * the threshold to decide whether a background update may run.
 */
package com.calnolor.jttxl.addressbook.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;

public class UpdateBackgroundModel {

    private UpdateBackgroundModel() {
    }

    public static UpdateBackgroundModel getInstance() {
        return UpdateBackgroundModelHolder.instance;
    }

    /**
     * 单例实现
     */
    private static class UpdateBackgroundModelHolder {
        private static UpdateBackgroundModel instance = new UpdateBackgroundModel();
    }

    //续传count
    private final String countKey = "key_update_count";
    //更新所有联系人的阈值
    private final String silentLimitKey = "key_update_silent_limit";
    //是否再后台静默更新联系人
    private final String backgroundKey = "key_update_background";

    private int getUpdateCount() {
        return getPreferences().getInt(countKey, 0);
    }

    public void setUpdateCount(int count) {
        getPreferences().edit().putInt(countKey, count).apply();
    }

    public boolean isBackground() {
        // Defaults to true, so background updating is on for a user who never changed it.
        return getPreferences().getBoolean(backgroundKey, true);
    }

    public void setBackground(boolean b) {
        getPreferences().edit().putBoolean(backgroundKey, b).apply();
    }

    public int getSilentLimit() {
        // Defaults to 500 when no limit has been stored.
        return getPreferences().getInt(silentLimitKey, 500);
    }

    public void setSilentLimit(int limit) {
        // Zero or negative limits are ignored and the previous value stays.
        if (limit > 0) {
            getPreferences().edit().putInt(silentLimitKey, limit).apply();
        }
    }

    private SharedPreferences getPreferences() {
        return VWeChatApplication.getInstance().getSharedPreferences(
                getClass().getName() + LoginUtil.getCurrentUserName(), Context.MODE_PRIVATE);
    }

    //是否在静默更新阈值内
    public boolean isWithinSilentLimit() {
        int count = getUpdateCount();
        // True only for a pending count from 1 up to the limit; with the default 500, a count of 0
        // or 501 gives false and a count of 1 or 500 gives true.
        return count > 0 && count <= UpdateBackgroundModel.getInstance().getSilentLimit();
    }
}
