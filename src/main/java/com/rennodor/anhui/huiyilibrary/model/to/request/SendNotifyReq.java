/*
 * Describes one scheduled notification task and lets a list of them be ordered by send time.
 * getTime parses Notify_Time with a shared yyyy-MM-dd HH:mm:ss pattern into epoch milliseconds.
 * compareTo ranks tasks on that value so that later times sort first. The objects field holds the
 * package's own Object entries, and Obj_Num is a separate count that nothing here ties to the list
 * size.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SendNotifyReq implements Serializable, Comparable<SendNotifyReq> {
    private String task_id;
    private String FId;
    private String Ent_Id;
    private String UserId;
    private String NotifyFileId;
    private String NotifyInfo;
    private String Notify_Time;
    /**
     * This and the following int settings default to 0 until set, and none is range-checked here.
     */
    private int ValidDuration;
    private int NotifyType;
    private int Max_Times;
    private int Fail_Interval;
    private int Accept_Key;
    private String Report_URL;
    /**
     * Not derived from objects; the two setters keep the count and the list independent.
     */
    private int Obj_Num;
    /**
     * The element type is this package's Object class, not java.lang.Object. setObjects stores the
     * caller's list reference as given.
     */
    private List<Object> objects;

    /**
     * Static, so every instance shares one formatter. SimpleDateFormat uses the default time zone,
     * so the same Notify_Time text can map to different millisecond values on devices set to
     * different zones.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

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

    public int getNotifyType() {
        return NotifyType;
    }

    public void setNotifyType(int NotifyType) {
        this.NotifyType = NotifyType;
    }

    public int getMax_Times() {
        return Max_Times;
    }

    public void setMax_Times(int Max_Times) {
        this.Max_Times = Max_Times;
    }

    public int getFail_Interval() {
        return Fail_Interval;
    }

    public void setFail_Interval(int Fail_Interval) {
        this.Fail_Interval = Fail_Interval;
    }

    public int getAccept_Key() {
        return Accept_Key;
    }

    public void setAccept_Key(int Accept_Key) {
        this.Accept_Key = Accept_Key;
    }

    public String getReport_URL() {
        return Report_URL;
    }

    public void setReport_URL(String Report_URL) {
        this.Report_URL = Report_URL;
    }

    public int getObj_Num() {
        return Obj_Num;
    }

    public void setObj_Num(int Obj_Num) {
        this.Obj_Num = Obj_Num;
    }

    public List<Object> getObjects() {
        return objects;
    }

    public void setObjects(List<Object> objects) {
        this.objects = objects;
    }
    /**
     * Reparses Notify_Time on every call instead of caching the result, so changing it with
     * setNotify_Time takes effect on the next comparison.
     */
    public long getTime(){
        Date date = null;
        try {
            date = format.parse(Notify_Time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public int compareTo(@NonNull SendNotifyReq o) {
        // Returns -1 when this task is later than o, 0 when they are equal and 1 when it is
        // earlier, so a natural-order sort puts the newest first. For example, times of 2000 ms
        // and 1000 ms give -1 for the 2000 ms task and place it ahead. Each side may be parsed
        // twice per call.
        return getTime()>o.getTime()?-1:getTime()==o.getTime()?0:1 ;
    }
}
