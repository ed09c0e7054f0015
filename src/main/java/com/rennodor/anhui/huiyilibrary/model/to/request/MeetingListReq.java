/*
 * Filter for a meeting-list query: Ent_Id, a StartTime to EndTime window kept as strings, an int
 * Type, a UserId and FId. Nothing here checks that the window is ordered or parses the times. Type
 * defaults to 0 and the strings to null when unset.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class MeetingListReq {

    private String FId;

    //企业唯一标识
    private String Ent_Id;

    //查询开始时间
    private String StartTime;

    //查询结束时间
    private String EndTime;

    //查询类型
    private int Type;

    //查询用户ID
    private String UserId;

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

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String EndTime) {
        this.EndTime = EndTime;
    }

    public int getType() {
        return Type;
    }

    public void setType(int Type) {
        this.Type = Type;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String UserId) {
        this.UserId = UserId;
    }
}
