package com.calnolor.jttxl.ui.im.serverno.model;

/**
 * 企业应用/服务号（biSquare.do 返回的 JSON，由 ParseJSONTools 按字段名填充）。type "1" 服务号，"2" 轻应用（H5），其他为客户端应用。
 */
public class EnterpriseApp implements Comparable<EnterpriseApp> {

    /** 应用ID */
    private String id;

    /** 名称 */
    private String name;

    /** 类型 */
    private String type;

    /** 图标 */
    private String logo;

    /** 介绍 */
    private String description;

    /** 所属集团，"-1" 为系统应用 */
    private String corpId;

    /** 下载地址或H5地址 */
    private String ftpUrl;

    /** 包名 */
    private String packageName;

    /** 版本号 */
    private String versionCode;

    /** 版本名 */
    private String version;

    /** 安装包大小（字节） */
    private String size;

    /** 排序 */
    private String sort;

    /** 按钮状态：下载/安装/打开 */
    private String downOrWatch;

    /** "1" 免登录 */
    private String isFreeLogin;

    private String token;

    /** 是否需要参数 */
    private String paramFlag;

    /** 参数列表 */
    private String paramList;

    private String ifNeedsParams;

    /** "1" 已关注 */
    private String isAttention;

    /** "1" 可取消关注 */
    private String isCancelAttention;

    /** 取消关注的状态 */
    private String cancelAttention;

    /** "1" 预置 */
    private String preset;

    /** 实际的预置标志 */
    private String truePreset;

    /** "1" 隐藏 */
    private String isHide;

    /** 宣传图 */
    private String publicImage1;

    private String publicImage2;

    private String publicImage3;

    private String publicImage4;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getCorpId() {
        return corpId;
    }

    public String getFtpUrl() {
        return ftpUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getSize() {
        return size;
    }

    public String getSort() {
        return sort;
    }

    public String getDownOrWatch() {
        return downOrWatch;
    }

    public void setDownOrWatch(String downOrWatch) {
        this.downOrWatch = downOrWatch;
    }

    public String getIsFreeLogin() {
        return isFreeLogin;
    }

    public String getToken() {
        return token;
    }

    public String getParamFlag() {
        return paramFlag;
    }

    public String getParamList() {
        return paramList;
    }

    public String getIfNeedsParams() {
        return ifNeedsParams;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    public String getIsCancelAttention() {
        return isCancelAttention;
    }

    public String getCancelAttention() {
        return cancelAttention;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public String getTruePreset() {
        return truePreset;
    }

    public void setTruePreset(String truePreset) {
        this.truePreset = truePreset;
    }

    public String getIsHide() {
        return isHide;
    }

    public String getPublicImage1() {
        return publicImage1;
    }

    public String getPublicImage2() {
        return publicImage2;
    }

    public String getPublicImage3() {
        return publicImage3;
    }

    public String getPublicImage4() {
        return publicImage4;
    }

    /**
     * 按 sort 的数值排序；sort 为空或不是数字的排在后面
     */
    @Override
    public int compareTo(EnterpriseApp another) {
        // Compares numerically, so "3" comes before "12" (string order would flip them). Null,
        // blank or non-numeric sort values map to Long.MAX_VALUE and go last, tying with each
        // other.
        long s1 = sortValue(this.sort);
        long s2 = sortValue(another.sort);
        // Explicit comparison avoids the long overflow that subtracting Long.MAX_VALUE could
        // cause.
        return s1 < s2 ? -1 : (s1 > s2 ? 1 : 0);
    }

    private static long sortValue(String sort) {
        try {
            // Trimming lets " 5 " parse. Null becomes "", which throws and so ends up last.
            return Long.parseLong(sort == null ? "" : sort.trim());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * 同一应用ID视为同一应用（列表去重）
     */
    @Override
    public boolean equals(Object obj) {
        // Only id counts. Entries with the same id but different other fields are duplicates, and
        // two null ids are equal.
        if (obj instanceof EnterpriseApp) {
            String otherId = ((EnterpriseApp) obj).id;
            return id == null ? otherId == null : id.equals(otherId);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Must stay based on id alone to match equals.
        return id == null ? 0 : id.hashCode();
    }
}
