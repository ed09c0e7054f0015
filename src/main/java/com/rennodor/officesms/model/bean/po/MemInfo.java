/*
 * Mutable bean for one membership entry: the department's full and short names, its organisation
 * number, a position label and a sort key, with no logic beyond getters and setters.
 */
package com.rennodor.officesms.model.bean.po;

/**
 * 功能：成员信息类
 */
public class MemInfo {
    //部门全称
    private String deptFullName;
    //部门名称
    private String deptName;
    //排序
    private long sort;
    //职位
    private String posi;
    //机构编号
    private String orgNum;

    public String getDeptFullName() {
        return deptFullName;
    }

    public void setDeptFullName(String deptFullName) {
        this.deptFullName = deptFullName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * The sort key is a long that defaults to 0, so an entry whose sort was never set ranks as 0
     * wherever callers sort by it.
     */
    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public String getPosi() {
        return posi;
    }

    public void setPosi(String posi) {
        this.posi = posi;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }
}
