package com.rennodor.anhui.huiyilibrary.model.to.response;

import java.io.Serializable;
import java.util.List;

/**
 * 会议列表查询结果。Serializable，以便放进广播的Intent
 */
public class MeetingListResp implements Serializable {

    /**
     * Meeting must be Serializable as well, or putting a non-empty list into an Intent fails.
     */
    private List<Meeting> Meetings;

    public List<Meeting> getMeetings() {
        return Meetings;
    }

    public void setMeetings(List<Meeting> meetings) {
        Meetings = meetings;
    }
}
