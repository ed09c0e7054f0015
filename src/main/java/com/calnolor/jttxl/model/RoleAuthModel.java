/*
 * Caches the current user's role level for each company, in a map backed by a per-user preferences
 * file. refreshCache wipes both and rebuilds them from the roles returned by WeixinService,
 * keeping the highest level per company. getRoleAuth answers from the map, or on a miss from the
 * file, and defaults to 0.
 */
package com.calnolor.jttxl.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 角色权限缓存数据
 */
public class RoleAuthModel {

    Map<String, Integer> roleAuthCache = new HashMap<>();

    private RoleAuthModel() {
    }

    public static RoleAuthModel getInstance() {
        return RoleAuthModelHolder.instance;
    }

    private static class RoleAuthModelHolder {
        protected static RoleAuthModel instance = new RoleAuthModel();
    }

    public void refreshCache() {
        roleAuthCache.clear();
        syncFromService();
    }

    public int getRoleAuth(String corpId) {
        Integer auth = roleAuthCache.get(corpId);
        if (auth == null) {
            return loadRoleAuth(corpId);
        } else {
            return auth;
        }
    }

    private int loadRoleAuth(String corpId) {
        // A company with no stored level gives 0, and that 0 is cached too, so later calls skip
        // the file.
        int auth = getPreferences().getInt(corpId, 0);
        roleAuthCache.put(corpId, auth);
        return auth;
    }

    private void syncFromService() {
        // 清除之前的缓存数据
        SharedPreferences.Editor editor = getPreferences().edit();
        // The file is cleared before reloading, so companies missing from the new role list read
        // as 0 afterwards.
        editor.clear().apply();

        List<WeixinInfo> roles = new WeixinService().getMyMemberRoles();
        if (roles != null) {
            for (WeixinInfo role : roles) {
                Integer cache = roleAuthCache.get(role.getCorpId());
                // The map was cleared in refreshCache, so this only compares roles seen earlier in
                // this loop: for one company with levels 1 then 3 the stored value becomes 3, and
                // with 3 then 1 it stays 3.
                if (cache == null || cache < role.getRoleAuth()) {
                    editor.putInt(role.getCorpId(), role.getRoleAuth()).apply();
                    roleAuthCache.put(role.getCorpId(), role.getRoleAuth());
                }
            }
        }
    }

    private SharedPreferences getPreferences() {
        // The file name joins the class name with the current user name, so switching users reads
        // a different set of levels.
        return VWeChatApplication.getInstance().getSharedPreferences(getClass().getName() + LoginUtil.getCurrentUserName(), Context.MODE_PRIVATE);
    }
}
