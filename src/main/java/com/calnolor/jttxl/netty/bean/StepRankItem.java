package com.calnolor.jttxl.netty.bean;

/**
 * 健康计步排行推送（消息内容的 JSON，由 fastjson 解析）。flag 2 为点赞提醒，其他为排行。
 */
public class StepRankItem {

    /** 成员ID */
    private String userId;

    /** 2 点赞，其他为排行 */
    private int flag;

    /** 步数 */
    private int steps;

    /** 步数达到此值时显示高亮颜色 */
    private String colour;

    /** 名次 */
    private int rang;

    /** 第一名的成员ID */
    private String fristRangId;

    /** 提示文字 */
    private String content;

    /** 日期 */
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 2 means a like reminder. Every other value counts as a rank, including 0 when the key is
     * missing.
     */
    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Kept as a string. It must be parsed before any step count can be compared with it.
     */
    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getRang() {
        return rang;
    }

    public void setRang(int rang) {
        this.rang = rang;
    }

    /**
     * The property name must match the JSON key exactly. setFristRangId cannot be renamed without
     * breaking parsing.
     */
    public String getFristRangId() {
        return fristRangId;
    }

    public void setFristRangId(String fristRangId) {
        this.fristRangId = fristRangId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
