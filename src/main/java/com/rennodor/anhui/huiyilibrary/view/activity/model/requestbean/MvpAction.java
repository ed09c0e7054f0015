/*
 * Request bean for ACTION_PHONE2 that carries an earlier conference-creation response and member
 * strings. MeetingbookPersenter puts these into the "resp" and "sendNames" Intent extras.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean;

import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;

import java.util.ArrayList;

public class MvpAction extends MvpBaseBean{
    CreateConferenceResp meetingResp;

    public CreateConferenceResp getMeetingResp() {
        return meetingResp;
    }

    public void setMeetingResp(CreateConferenceResp meetingResp) {
        this.meetingResp = meetingResp;
    }

    public ArrayList<String> getMembersData() {
        return membersData;
    }

    public void setMembersData(ArrayList<String> membersData) {
        this.membersData = membersData;
    }

    ArrayList<String> membersData;

}
