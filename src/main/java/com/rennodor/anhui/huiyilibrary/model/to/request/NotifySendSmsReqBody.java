/*
 * Body passed to ModelInterface.notifySendSms along with a token. It carries a meeting id, a
 * moderator id, a single personIds string, and the meeting's manager and join passwords. Because
 * personIds is one String, several ids must already be joined by the caller. Unlike the other
 * request classes, its field names start in lower case.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class NotifySendSmsReqBody {
    private String meetingId;
    private String moderatorId;
    private String personIds;
    private String mgrPwd;
    private String joinPwd;

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getModeratorId() {
        return moderatorId;
    }

    public void setModeratorId(String moderatorId) {
        this.moderatorId = moderatorId;
    }

    public String getPersonIds() {
        return personIds;
    }

    public void setPersonIds(String personIds) {
        this.personIds = personIds;
    }

    public String getMgrPwd() {
        return mgrPwd;
    }

    public void setMgrPwd(String mgrPwd) {
        this.mgrPwd = mgrPwd;
    }

    public String getJoinPwd() {
        return joinPwd;
    }

    public void setJoinPwd(String joinPwd) {
        this.joinPwd = joinPwd;
    }
}
