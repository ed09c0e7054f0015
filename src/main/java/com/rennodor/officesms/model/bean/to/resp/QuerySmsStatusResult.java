/*
 * Response body for a message status query that groups phone numbers into three lists: sent to the
 * gateway, failed, and still queued.
 */
package com.rennodor.officesms.model.bean.to.resp;

import java.util.ArrayList;

/**
 * 功能：查询短信状态信息  resp_body体
 */
public class QuerySmsStatusResult {
    //成功发送到短信网关的号码
    private ArrayList<String> succList;
    //无权限等原因失败的号码
    private ArrayList<String> failList;
    //还在排队队列的号码
    private ArrayList<String> waitList;

    /**
     * Each getter hands back the stored ArrayList itself, which stays null unless its setter was
     * called, so callers must check for null before iterating.
     */
    public ArrayList<String> getSuccList() {
        return succList;
    }

    public void setSuccList(ArrayList<String> succList) {
        this.succList = succList;
    }

    public ArrayList<String> getFailList() {
        return failList;
    }

    public void setFailList(ArrayList<String> failList) {
        this.failList = failList;
    }

    public ArrayList<String> getWaitList() {
        return waitList;
    }

    public void setWaitList(ArrayList<String> waitList) {
        this.waitList = waitList;
    }

}
