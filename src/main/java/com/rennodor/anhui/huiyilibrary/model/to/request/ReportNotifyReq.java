/*
 * Holds the identifying fields FId, Ent_Id and UserId, the Tel concerned, an int Result, an
 * End_Time string, an int CallTimes and a Keys string. End_Time is kept as raw text and never
 * parsed here, unlike Notify_Time in SendNotifyReq. The int fields read 0 until set, and no field
 * is validated.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

// 会议提醒上报保存
public class ReportNotifyReq {
    private String FId;
    private String Ent_Id;
    private String UserId;
    private String Tel;
    private int Result;
    private String End_Time;
    /**
     * A plain int with no bound enforced here.
     */
    private int CallTimes;
    /**
     * A single string, so any several-key content has to be encoded into it by the caller.
     */
    private String Keys;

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

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

    public int getResult() {
        return Result;
    }

    public void setResult(int Result) {
        this.Result = Result;
    }

    public String getEnd_Time() {
        return End_Time;
    }

    public void setEnd_Time(String End_Time) {
        this.End_Time = End_Time;
    }

    public int getCallTimes() {
        return CallTimes;
    }

    public void setCallTimes(int CallTimes) {
        this.CallTimes = CallTimes;
    }

    public String getKeys() {
        return Keys;
    }

    public void setKeys(String Keys) {
        this.Keys = Keys;
    }

}
