package com.calnolor.jttxl.ui.im.message.model;

import com.calnolor.jttxl.NotProguard;

/**
 * 消息回执/撤回报文（MessageRelated）中 content 的 JSON 实体。
 * roleId 为操作者（已读或撤回的人），toRoleId 为消息所属的对方，msgId 为消息的 UUID；
 * readIds、unreadIds 为群消息的已读、未读成员（逗号分隔），只在服务器返回的名单中出现。
 */
@NotProguard
public class MsgRelatedModel {

    /**
     * The field names are the JSON keys of content, so renaming a field changes which value is
     * read or written.
     */
    private String msgId;

    private String roleId;

    private String toRoleId;

    private String taskId;

    private String userName;

    /**
     * readIds and unreadIds stay null in receipt and recall messages. Only the server's member
     * lists fill them.
     */
    private String readIds;

    private String unreadIds;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getToRoleId() {
        return toRoleId;
    }

    public void setToRoleId(String toRoleId) {
        this.toRoleId = toRoleId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getReadIds() {
        return readIds;
    }

    public void setReadIds(String readIds) {
        this.readIds = readIds;
    }

    public String getUnreadIds() {
        return unreadIds;
    }

    public void setUnreadIds(String unreadIds) {
        this.unreadIds = unreadIds;
    }
}
