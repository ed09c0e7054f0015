package com.calnolor.jttxl.netty.bean;

import java.util.List;

/**
 * 服务号图文推送：content 为图文列表（ServicePush 也解析失败时尝试）。只作为解析目标，处理时只处理
 * BasePush；ContentData 也用于把 BasePush 的图文内容转回 JSON。
 */
public class ServicePush2 {

    /** 消息ID */
    private String msgUUID;

    /** 服务号ID */
    private String serviceId;

    /** 服务号名称 */
    private String serviceName;

    /** 消息类型 */
    private String msgType;

    /** 创建时间 */
    private long createTime;

    /** 图文列表 */
    private List<ContentData> content;

    /**
     * 图文消息的一条：标题、摘要、图片和点击地址
     */
    public static class ContentData {

        /**
         * There are no getters or setters, so these private fields are read and written by field
         * name. Renaming one changes the JSON key.
         */
        private String id;

        private String mainTitle;

        private String titleDesc;

        private String titlePicUrl;

        private String clickUrl;
    }
}
