package com.calnolor.jttxl.netty.bean;

/**
 * 服务号推送（ServicePushAction.content 的 JSON，由 Gson 解析）。content 为文字，或图文消息的列表（ServicePush2.ContentData 的 JSON 数组）。
 */
public class BasePush {

    /** 消息ID */
    private String msgUUID;

    /** 服务号ID */
    private String serviceId;

    /** 服务号名称 */
    private String serviceName;

    /** 服务类型，"4" 不入库 */
    private String serviceType;

    /** 1 为推送给当前登录号码 */
    private int isTelnumPush;

    /** news、text、2 图片、3 语音、4 位置、5 视频、6 名片、notice 公告 */
    private String msgType;

    /** 标题 */
    private String mainTitle;

    /** 内容 */
    private Object content;

    /** 服务号图标 */
    private String logoAddr;

    /** 创建时间 */
    private long createTime;

    /**
     * Only getters exist because Gson fills the private fields directly. Field names must
     * therefore match the JSON keys.
     */
    public String getMsgUUID() {
        return msgUUID;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    /**
     * Compared as a string. "4" marks messages that are not stored.
     */
    public String getServiceType() {
        return serviceType;
    }

    public int getIsTelnumPush() {
        return isTelnumPush;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    /**
     * This is a String for text, or the List Gson builds from a JSON array for news. Check the
     * type before casting.
     */
    public Object getContent() {
        return content;
    }

    public String getLogoAddr() {
        return logoAddr;
    }

    public long getCreateTime() {
        return createTime;
    }
}
