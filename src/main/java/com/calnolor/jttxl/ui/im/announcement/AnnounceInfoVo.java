package com.calnolor.jttxl.ui.im.announcement;

/**
 * 公告（接口 2001 返回的 announcementInfoList 中的一项，由 fastjson 解析）
 */
public class AnnounceInfoVo {

    /** 公告ID */
    private String id;

    /** 版本，与 id 组成详情页文件名 */
    private String version;

    /** 标题 */
    private String announceTitle;

    /** 摘要 */
    private String announceContent;

    /** 封面图 */
    private String announceCover;

    /** 发布时间 */
    private String sendTime;

    /** "1" 置顶 */
    private String isTop;

    /** "true" 有附件 */
    private String hasAnnex;

    /**
     * Fastjson binds JSON keys through these getter and setter names, so renaming a pair changes
     * which key fills the field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAnnounceTitle() {
        return announceTitle;
    }

    public void setAnnounceTitle(String announceTitle) {
        this.announceTitle = announceTitle;
    }

    public String getAnnounceContent() {
        return announceContent;
    }

    public void setAnnounceContent(String announceContent) {
        this.announceContent = announceContent;
    }

    public String getAnnounceCover() {
        return announceCover;
    }

    public void setAnnounceCover(String announceCover) {
        this.announceCover = announceCover;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    /**
     * hasAnnex is kept as the received text; only the string "true" marks an attachment, not a
     * boolean.
     */
    public String getHasAnnex() {
        return hasAnnex;
    }

    public void setHasAnnex(String hasAnnex) {
        this.hasAnnex = hasAnnex;
    }
}
