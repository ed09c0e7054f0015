/*
 * Decides whether the version feature pages should be shown and records that they were, keeping
 * its state in a private SharedPreferences file named after this class. shouldShowFeatures needs a
 * stored install version that differs from the running version name and no shown flag for the
 * current version and logged-in user. markFeatureShown sets that flag. The one instance is created
 * lazily through getInstance.
 */
package com.calnolor.jttxl.version.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.rennodor.utils.AppUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.NotProguard;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

import java.util.Arrays;
import java.util.List;

/**
 * 1. 记录当前新安装的版本
 * 2. 区分版本
 */
@NotProguard
public class VersionModel {
    /**
     * Fixed when the class loads, e.g. version name "2.1" gives "version2.1". It is used both as
     * the install-version default and inside the feature key.
     */
    private static final String versionTag = "version" + AppUtils.getVersionName(VWeChatApplication.getAppContext());

    private VersionModel() {

    }

    public static VersionModel getInstance() {
        return VersionModelHolder.INSTANCE;
    }

    /**
     * 当前版本未显示特性 && 登陆账号未登陆过当前新特性
     */
    public boolean shouldShowFeatures() {
        return isVersionChanged() && !hasShownFeature();
    }

    /**
     * 获取客户端已安装过的最新版本
     */
    private String getInstalledVersion() {
        // With nothing stored, the default keeps the "version" prefix and so never equals the bare
        // version name. isVersionChanged is therefore true until a version is saved.
        return getPreferences().getString("key_install_version", versionTag);
    }

    /**
     * 设置已安装最新版本
     */
    public void setInstalledVersion(String version) {
        getPreferences().edit().putString("key_install_version", version).apply();
    }

    /**
     * 获取每个登录账户下显示新特性的状态key tag值
     */
    private String getNewFeatureKey() {
        // For example, version "2.1" and user "u1" give "key_new_featureversion2.1u1", so each
        // account sees the features once per version.
        return "key_new_feature" + versionTag + LoginUtil.getCurrentUserName();
    }

    private boolean hasShownFeature() {
        return getPreferences().getBoolean(getNewFeatureKey(), false);
    }

    /**
     * 标记每个登陆用户下的版本特性显示状态
     */
    public void markFeatureShown() {
        getPreferences().edit().putBoolean(getNewFeatureKey(), true).apply();
    }

    /**
     * 已安装版本与当前版本是否不同
     */
    private boolean isVersionChanged() {
        return !getInstalledVersion().equals(AppUtils.getVersionName(VWeChatApplication.getAppContext()));
    }

    private SharedPreferences getPreferences() {
        return VWeChatApplication.getInstance().getSharedPreferences(this.getClass().getName(), Context.MODE_PRIVATE);
    }

    /**
     * 每个版本更新特性的图片
     */
    public List<Integer> getFeatureImages() {
        return Arrays.asList(
                R.drawable.version_feature,
                R.drawable.yelow);
    }

    /**
     * The JVM creates INSTANCE on first access to this holder, which is the first getInstance
     * call.
     */
    private static class VersionModelHolder {
        private static VersionModel INSTANCE = new VersionModel();
    }
}
