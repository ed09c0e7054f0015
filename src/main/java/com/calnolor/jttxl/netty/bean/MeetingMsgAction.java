/*
 * Holds one meeting chat action: message UUID, type, meeting id, send and server times, users,
 * sender number and name, and content. msgUUID and meeting_id start as empty strings, while the
 * other string fields start null, so getters differ on unset values.
 */
package com.calnolor.jttxl.netty.bean;

public class MeetingMsgAction {

    private String msgUUID = "";//消息UUID
    /**
     * Plain int, so an unset type reads as 0.
     */
    private int type;
    private String meeting_id="";//会议聊天记录标识

    private String sendDate;//发送时间
    private String serverTime;//服务器时间
    /**
     * Users are kept in one string; any list structure inside it is left to callers.
     */
    private String users;

    public String getMsgUUID() {
        return msgUUID;
    }

    public void setMsgUUID(String msgUUID) {
        this.msgUUID = msgUUID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMeeting_id() {
        return meeting_id;
    }

    public void setMeeting_id(String meeting_id) {
        this.meeting_id = meeting_id;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Declared after the accessors, these fields still start null before any setter runs.
     */
    private String fromUser;//发言用户号码
    private String fromUserName;
    private String content;//发言内容
}
