package com.calnolor.jttxl.model.bean;

import java.io.Serializable;

/**
 * 一条 VoIP 通话记录（按 JSON 缓存）：对方姓名、号码、成员 id、部门、通话时间、来源类型
 */
public class VoipContactBean implements Serializable {

    /**
     * Fixed at 1. Changing it, or a field's type, makes Java serialization reject objects written
     * before the change.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String phoneNum;
    private String memberId;
    private String dept;
    /** 通话时间（毫秒） */
    private long callTime;
    /** 来源类型：0 呼出，1 呼入，2 未接 */
    private int srcType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    public int getSrcType() {
        return srcType;
    }

    /**
     * Expected to be 0, 1 or 2. Nothing here rejects other values.
     */
    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }
}
