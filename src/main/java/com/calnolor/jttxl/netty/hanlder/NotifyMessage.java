/*
 * Plain value object carried in Message.obj through NotifyMessageHandler to the notification code.
 * Type, title and task id are fixed by the four-argument constructor, while count, content and
 * sender can be set later.
 */
package com.calnolor.jttxl.netty.hanlder;

/**
 * 推送消息类
 */
public class NotifyMessage {

    private int type;//通知类型
    private String content;//内容
    private String title;//通知名称
    private String taskId;//任务ID
    private int count;
    private String sender;

    /**
     * Leaves the ints at 0 and the strings null.
     */
    public NotifyMessage() {

    }

    public NotifyMessage(int type, String title, String content, String taskId) {
        this.type = type;
        this.content = content;
        this.title = title;
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTaskId() {
        return taskId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

}
