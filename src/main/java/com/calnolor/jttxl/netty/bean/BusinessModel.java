package com.calnolor.jttxl.netty.bean;

/**
 * 业务推送（BuinessPushAction type 1 部门加入）的 JSON，由 fastjson 解析
 */
public class BusinessModel {

    /** 成员ID */
    private String roleId;

    /** 部门ID */
    private String deptId;

    /** 部门名称 */
    private String deptName;

    /** 服务器时间 */
    private String serverTime;

    /**
     * roleId is the member who joined the department in deptId.
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Kept as the raw string from the push. Nothing here parses it.
     */
    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }
}
