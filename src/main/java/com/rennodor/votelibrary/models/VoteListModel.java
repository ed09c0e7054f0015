package com.rennodor.votelibrary.models;

/**
 * 投票列表中的一项（我发起的、我收到的）
 */
public class VoteListModel {
    /**
     * Holds only summary fields; options and results are in VoteDetailModel.
     */
    private long id; //投票id
    private String title; //投票主题
    /**
     * Check for 0 before formatting endTime, since 0 means no deadline.
     */
    private long endTime; //截止时间，0表示未设
    private String publishUserId; //发起人成员id
    private String publishUserName; //发起人名称
    /**
     * status and anonymous use the same codes as VoteDetailModel.
     */
    private int status; //0进行中，1已结束
    private int anonymous; //0记名，1匿名

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getPublishUserId() {
        return publishUserId;
    }

    public void setPublishUserId(String publishUserId) {
        this.publishUserId = publishUserId;
    }

    public String getPublishUserName() {
        return publishUserName;
    }

    public void setPublishUserName(String publishUserName) {
        this.publishUserName = publishUserName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }
}
