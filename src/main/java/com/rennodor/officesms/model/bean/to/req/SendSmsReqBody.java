/*
 * Request body for sending a text message, carrying the sender's user id and enterprise id, a
 * message number, the list of receivers, a booking time kept as a string, and the text, all set
 * and read through plain accessors.
 */
package com.rennodor.officesms.model.bean.to.req;

import java.util.List;

/**
 * 功能：发送短信请求 req体
 */
public class SendSmsReqBody {

    private String userId;
    private String corpId;//企业号
    private String smsNo;
    private List<Receiver> receiveUserInfo;
    private String bookTime;
    private String smsContent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCorpId() {
        return corpId;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it after this call
     * show up in the request; it is null until the setter is called.
     */
    public List<Receiver> getReceiveUserInfo() {
        return receiveUserInfo;
    }

    public void setReceiveUserInfo(List<Receiver> receiveUserInfo) {
        this.receiveUserInfo = receiveUserInfo;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getBookTime() {
        return bookTime;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getSmsNo() {
        return smsNo;
    }

    public void setSmsNo(String smsNo) {
        this.smsNo = smsNo;
    }
}
