/*
 * Describes one member of a meeting: name, code, ability, hidden app info, an index and a meeting
 * window id. It is Serializable so that a Meeting, which holds a list of these, can be serialized
 * together with its members.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import java.io.Serializable;

public class MeetMember implements Serializable{
//	{ "Name": "", "Code": "", "Ability": "", "AppInfo": "", "MIndex": "",  }
    private String Name;
    private String Code;
    private int Ability;
    private String AppInfo;
    private int MIndex;
    /**
     * Not among the keys in the sample above; as a primitive int it stays 0 unless
     * setMeetingWindowId is called or the source supplies it.
     */
    private int MeetingWindowId;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public int getAbility() {
        return Ability;
    }

    public void setAbility(int ability) {
        Ability = ability;
    }

    public String getAppInfo() {
        return AppInfo;
    }

    public void setAppInfo(String appInfo) {
        AppInfo = appInfo;
    }

    public int getMIndex() {
        return MIndex;
    }

    public void setMIndex(int MIndex) {
        this.MIndex = MIndex;
    }

    public int getMeetingWindowId() {
        return MeetingWindowId;
    }

    public void setMeetingWindowId(int meetingWindowId) {
        MeetingWindowId = meetingWindowId;
    }
}
