package com.calnolor.jttxl.addressbook;

import android.content.Context;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录人员的管理权限检查。权限取自通讯录同步（5001）时保存的企业内网管理标记
 * （SP 键 corpId + "internetManager"），按人员ID缓存；退出登录时清除。
 */
public class InfoCheckUtil {

    private static InfoCheckUtil instance;

    private Context context;
    /** 人员ID -> 是否有管理（移动审计）权限 */
    private Map<String, Boolean> authorityCache = new HashMap<String, Boolean>();

    private InfoCheckUtil(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized InfoCheckUtil getInstance(Context context) {
        if (instance == null) {
            instance = new InfoCheckUtil(context);
        }
        return instance;
    }

    public static synchronized void release() {
        // Drops the instance. The next getInstance builds a new one with an empty cache.
        instance = null;
    }

    /**
     * 退出登录时清除已检查的权限
     */
    public static synchronized void clearLoginInfo(Context context) {
        if (instance != null) {
            // Clears the cache but keeps the instance.
            instance.authorityCache.clear();
        }
    }

    /**
     * 重新读取当前人员在当前企业的权限
     */
    public void check() {
        String memberId = LoginUtil.getCurrentMemberId();
        if (memberId != null) {
            // The cache is keyed by member only. The stored flag stays until check() runs again or
            // the cache is cleared, even if the enterprise changes.
            authorityCache.put(memberId, readManagerFlag());
        }
    }

    /**
     * 是否有移动审计的权限
     */
    public boolean hasAuditPermission(String memberId) {
        if (memberId == null) {
            return false;
        }
        Boolean permission = authorityCache.get(memberId);
        if (permission == null) {
            // Only the logged-in member's own flag is stored locally.
            if (!memberId.equals(LoginUtil.getCurrentMemberId())) {
                return false;
            }
            check();
            permission = authorityCache.get(memberId);
        }
        return permission != null && permission;
    }

    private boolean readManagerFlag() {
        // Key is corp id plus suffix. For example, corp "A1" reads "A1internetManager".
        return SPUtils.getBoolean2(context, LoginUtil.getEnterpriseCorpId() + "internetManager");
    }
}
