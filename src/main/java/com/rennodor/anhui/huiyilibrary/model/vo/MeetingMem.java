package com.rennodor.anhui.huiyilibrary.model.vo;

/**
 * 会议界面中的一个成员
 */
public class MeetingMem {

    /**
     * 成员状态：正常通话、静音、正在加入
     */
    public enum MeetingMemState {
        NORMAL, MUTE, COMING
    }

    private String memName;
    private String phoneNum;
    private String memberId;
    /**
     * Null until set, and a switch on a null enum throws.
     */
    private MeetingMemState meetingMemState;

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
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

    public MeetingMemState getMeetingMemState() {
        return meetingMemState;
    }

    public void setMeetingMemState(MeetingMemState meetingMemState) {
        this.meetingMemState = meetingMemState;
    }
}
