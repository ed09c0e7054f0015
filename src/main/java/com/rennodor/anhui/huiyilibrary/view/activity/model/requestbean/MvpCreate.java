/*
 * Request bean for ACTION_PHONE and APPOINT_PHONE, passed to BusinessHttp.createConference. It
 * keeps typed Member objects and, separately, a list of member strings. On success,
 * PhoneDetailPersenter forwards only the strings and the inherited response to MeetingActivity.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean;

import com.rennodor.anhui.huiyilibrary.model.to.request.Member;

import java.util.ArrayList;
import java.util.List;

public class MvpCreate extends MvpBaseBean {
    /**
     * create_Time and notify_Time are kept as strings, and timeType as a plain int. No format or
     * range is checked in this class.
     */
    private String create_Time;
    private List<Member> members;
    private int timeType;

    public String getCreate_Time() {
        return create_Time;
    }

    public void setCreate_Time(String create_Time) {
        this.create_Time = create_Time;
    }

    public ArrayList<String> getMembersData() {
        return membersData;
    }

    public void setMembersData(ArrayList<String> membersData) {
        this.membersData = membersData;
    }

    private ArrayList<String> membersData;


    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public String getNotify_Time() {
        return notify_Time;
    }

    public void setNotify_Time(String notify_Time) {
        this.notify_Time = notify_Time;
    }

    private String notify_Time;
}
