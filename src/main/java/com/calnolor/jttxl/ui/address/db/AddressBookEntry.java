/*
 * Plain data holder for a parsed address-book check reply, read by the check task: a flag saying
 * whether the company list needs reprocessing, the company and per-corp update details as raw JSON
 * arrays, and two string lists.
 */
package com.calnolor.jttxl.ui.address.db;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

public class AddressBookEntry {

    /**
     * When false, the check task saves the company list, broadcasts the change and removes local
     * corps that are no longer listed; when true it skips all of that.
     */
    private boolean checkFlag;

    private JSONArray companyList;
    private JSONArray corpUpdateInfo;
    private List<String> enterpriseVOList;
    private List<String> memberInfoVOList;

    public void setCheckFlag(boolean checkFlag) {
        this.checkFlag = checkFlag;
    }

    public void setCompanyList(JSONArray companyList) {
        this.companyList = companyList;
    }

    public void setCorpUpdateInfo(JSONArray corpUpdateInfo) {
        this.corpUpdateInfo = corpUpdateInfo;
    }

    public void setEnterpriseVOList(List<String> enterpriseVOList) {
        this.enterpriseVOList = enterpriseVOList;
    }

    public void setMemberInfoVOList(List<String> memberInfoVOList) {
        this.memberInfoVOList = memberInfoVOList;
    }

    public JSONArray getCompanyList() {
        return companyList;
    }

    public JSONArray getCorpUpdateInfo() {
        return corpUpdateInfo;
    }

    public List<String> getEnterpriseVOList() {
        return enterpriseVOList;
    }

    public List<String> getMemberInfoVOList() {
        return memberInfoVOList;
    }

    public boolean isCheckFlag() {
        return checkFlag;
    }
}
