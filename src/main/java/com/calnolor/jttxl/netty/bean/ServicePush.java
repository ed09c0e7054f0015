package com.calnolor.jttxl.netty.bean;

/**
 * 服务号推送的另一种格式：content 为一个对象（BasePush 解析失败时尝试）。只作为解析目标，处理时只处理 BasePush。
 */
public class ServicePush {

    /** 消息ID */
    private String msgUUID;

    /** 服务号ID */
    private String serviceId;

    /** 服务号名称 */
    private String serviceName;

    /** 消息类型 */
    private String msgType;

    /** 标题 */
    private String mainTitle;

    /** 内容 */
    private ServicePush2.ContentData content;

    /** 创建时间 */
    private long createTime;
}
