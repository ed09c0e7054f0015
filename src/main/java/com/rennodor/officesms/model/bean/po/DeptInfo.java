/*
 * Holds one organisation unit as a plain mutable bean: its own number, its parent's number and a
 * sort position, which together let a caller place the unit in an ordered tree.
 */
package com.rennodor.officesms.model.bean.po;

/** 
 * 功能：部门信息类
 */
public class DeptInfo {
    private String curOrgNum;//当前机构编号
    private String parentOrgNum;//父机构编号
    private int curOrgSort;//当前机构排序

    public String getCurOrgNum() {
        return curOrgNum;
    }

    public void setCurOrgNum(String curOrgNum) {
        this.curOrgNum = curOrgNum;
    }

    public String getParentOrgNum() {
        return parentOrgNum;
    }

    public void setParentOrgNum(String parentOrgNum) {
        this.parentOrgNum = parentOrgNum;
    }

    public int getCurOrgSort() {
        return curOrgSort;
    }

    public void setCurOrgSort(int curOrgSort) {
        this.curOrgSort = curOrgSort;
    }

}
