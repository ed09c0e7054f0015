package com.calnolor.jttxl.ui.address.db;

import java.util.List;

/**
 * Request body of the address-book check (5001): the user's phone number, the corps held locally
 * and the sync state of each of them.
 */
public class CheckAddressReq {

    private String telNum;
    private List<String> corpIds;
    private List<CorpAddressInfo> corpAddressInfo;

    public String getTelNum() {
        return telNum;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    public List<String> getCorpIds() {
        return corpIds;
    }

    public void setCorpIds(List<String> corpIds) {
        this.corpIds = corpIds;
    }

    public List<CorpAddressInfo> getCorpAddressInfo() {
        return corpAddressInfo;
    }

    public void setCorpAddressInfo(List<CorpAddressInfo> corpAddressInfo) {
        this.corpAddressInfo = corpAddressInfo;
    }
}
