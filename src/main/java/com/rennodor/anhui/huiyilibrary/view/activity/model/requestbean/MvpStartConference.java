/*
 * Carries the same data as MvpAction: a conference-creation response plus member strings. Like
 * MvpAction, it also inherits a second response field from MvpBaseBean, which is separate from
 * meetingResp.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean;

import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;

import java.util.ArrayList;

public class MvpStartConference extends MvpBaseBean{

    private ArrayList<String> membersData;

    public ArrayList<String> getMembersData() {
        return membersData;
    }

    public void setMembersData(ArrayList<String> membersData) {
        this.membersData = membersData;
    }


    public CreateConferenceResp getMeetingResp() {
        return meetingResp;
    }

    public void setMeetingResp(CreateConferenceResp meetingResp) {
        this.meetingResp = meetingResp;
    }

    private CreateConferenceResp meetingResp;
}
