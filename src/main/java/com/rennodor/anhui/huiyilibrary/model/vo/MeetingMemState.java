package com.rennodor.anhui.huiyilibrary.model.vo;

/**
 * 会议状态滚动列表中的一行：成员名称和状态码（见ConfMemberTool.int2String）
 */
public class MeetingMemState {

    private String memName;
    /**
     * Status code, 0 until set. This class is unrelated to the enum MeetingMem.MeetingMemState.
     */
    private int memState;

    public String getMemName() {
        return memName;
    }

    public void setMemName(String memName) {
        this.memName = memName;
    }

    public int getMemState() {
        return memState;
    }

    public void setMemState(int memState) {
        this.memState = memState;
    }
}
