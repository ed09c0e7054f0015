/*
 * Request body for creating a conference. It carries identifying fields (FId, Ent_Id, UserId,
 * UserName), the conference name and CreateTime, int join and time settings, and several notify
 * fields that share their names with SendNotifyReq. It also holds an invite message, a member
 * count and the Member list. It is a plain bean with no validation or derived values: each getter
 * returns exactly what its setter stored, and strings stay null until set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

import java.util.List;

public class CreateConferenceReq {

    private String FId;

    private String Ent_Id;

    private String UserId;

    private String UserName;

    private String ConfName;

    /**
     * Kept as an unparsed string, and no format is checked here.
     */
    private String CreateTime;

    /**
     * This and the other int fields read 0 until their setters run, so an unset value cannot be
     * told apart from an explicit 0.
     */
    private int DefaultJoinMode;

    private String ReportUrl;

    private int TimeType;

    private int JoinType;

    private String NotifyFileId;

    private String NotifyInfo;

    private int NotifyType;

    private int NotifyTimes;

    private int ValidDuration;

    /**
     * Held as raw text; unlike SendNotifyReq, this class has no method that parses it.
     */
    private String Notify_Time;

    private String InviteMsg;

    /**
     * Stored independently of Members, and nothing here keeps it equal to the list size. Setting
     * one leaves the other unchanged.
     */
    private int MemberSum;

    /**
     * Holds Member objects from this package. setMembers keeps the caller's list reference, so
     * later changes to that list show up here.
     */
    private List<Member> Members;

    public String getFId() {
        return FId;
    }

    public void setFId(String FId) {
        this.FId = FId;
    }

    public String getEnt_Id() {
        return Ent_Id;
    }

    public void setEnt_Id(String Ent_Id) {
        this.Ent_Id = Ent_Id;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getConfName() {
        return ConfName;
    }

    public void setConfName(String ConfName) {
        this.ConfName = ConfName;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String CreateTime) {
        this.CreateTime = CreateTime;
    }

    public int getDefaultJoinMode() {
        return DefaultJoinMode;
    }

    public void setDefaultJoinMode(int DefaultJoinMode) {
        this.DefaultJoinMode = DefaultJoinMode;
    }

    public String getReportUrl() {
        return ReportUrl;
    }

    public void setReportUrl(String ReportUrl) {
        this.ReportUrl = ReportUrl;
    }

    public int getTimeType() {
        return TimeType;
    }

    public void setTimeType(int TimeType) {
        this.TimeType = TimeType;
    }

    public int getJoinType() {
        return JoinType;
    }

    public void setJoinType(int JoinType) {
        this.JoinType = JoinType;
    }

    public String getNotifyFileId() {
        return NotifyFileId;
    }

    public void setNotifyFileId(String NotifyFileId) {
        this.NotifyFileId = NotifyFileId;
    }

    public String getNotifyInfo() {
        return NotifyInfo;
    }

    public void setNotifyInfo(String NotifyInfo) {
        this.NotifyInfo = NotifyInfo;
    }

    public int getNotifyType() {
        return NotifyType;
    }

    public void setNotifyType(int NotifyType) {
        this.NotifyType = NotifyType;
    }

    public int getNotifyTimes() {
        return NotifyTimes;
    }

    public void setNotifyTimes(int NotifyTimes) {
        this.NotifyTimes = NotifyTimes;
    }

    public String getNotify_Time() {
        return Notify_Time;
    }

    public void setNotify_Time(String Notify_Time) {
        this.Notify_Time = Notify_Time;
    }

    public int getValidDuration() {
        return ValidDuration;
    }

    public void setValidDuration(int ValidDuration) {
        this.ValidDuration = ValidDuration;
    }

    public String getInviteMsg() {
        return InviteMsg;
    }

    public void setInviteMsg(String InviteMsg) {
        this.InviteMsg = InviteMsg;
    }

    public int getMemberSum() {
        return MemberSum;
    }

    public void setMemberSum(int MemberSum) {
        this.MemberSum = MemberSum;
    }

    public List<Member> getMembers() {
        return Members;
    }

    public void setMembers(List<Member> Members) {
        this.Members = Members;
    }
}
