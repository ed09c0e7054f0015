/*
 * Response body that reports a message signature string, a sending permission value, and the name
 * and phone number of an administrator, kept as plain fields with accessors.
 */
package com.rennodor.officesms.model.bean.to.resp;

/**
 * 功能：获取短信签名和发送权限 resp_body体
 */
public class QuerySignResult {

    private long permissions;
    private String smsSignatures;
    private String adminName;
    private String adminTelNum;

    /**
     * The permission is a raw long that this class never interprets; it stays 0 if the setter is
     * never called.
     */
    public long getPermissions() {
        return permissions;
    }

    public void setPermissions(long permissions) {
        this.permissions = permissions;
    }

    public String getSmsSignatures() {
        return smsSignatures;
    }

    public void setSmsSignatures(String smsSignatures) {
        this.smsSignatures = smsSignatures;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getAdminTelNum() {
        return adminTelNum;
    }

    public void setAdminTelNum(String adminTelNum) {
        this.adminTelNum = adminTelNum;
    }
}
