/*
 * Holds one history entry for display: the receivers as one string, the last edit time as a long,
 * the text, and a type marking it as a normal, draft or scheduled message.
 */
package com.rennodor.officesms.model.bean.vo;

/**
 * 功能：历史记录
 */
public class SmsHistoryItem {

    public enum SmsType {
        NORMAL,//正常短信
        DRAFT,//草稿
        TIMER//定时短信
    }
    private String receivers;// 接收者
    private long lastestEditTime;// 最后编辑时间
    private String content;//短信内容

    /**
     * Null until setSmsType is called, so code that switches on the type must handle that case.
     */
    private SmsType smsType;

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public long getLastestEditTime() {
        return lastestEditTime;
    }

    public void setLastestEditTime(long lastestEditTime) {
        this.lastestEditTime = lastestEditTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public SmsType getSmsType() {
        return smsType;
    }

    public void setSmsType(SmsType smsType) {
        this.smsType = smsType;
    }
}
