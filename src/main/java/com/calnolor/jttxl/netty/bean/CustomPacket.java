/*
 * Bundles a Netty handler context and a protocol packet with the payload lists that came with it,
 * so the set can be held and handled later. Each of the three constructors fills a different
 * subset of the payload fields and leaves the rest null, so readers must check which getter
 * returns a value. Setters let any field be replaced afterwards.
 */
package com.calnolor.jttxl.netty.bean;

import com.calnolor.jttxl.netty.VWTProtocol;

import io.netty.channel.ChannelHandlerContext;

/**
 * 需要缓存的数据包的对象实体
 */

public class CustomPacket {

    /**
     * The Netty context tied to the packet's channel pipeline.
     */
    private ChannelHandlerContext ctx;
    private VWTProtocol.Packet packet;

    private VWTProtocol.ImMessageList offlineList;
    private VWTProtocol.ImGroupList groupList;
    private VWTProtocol.ServicePushList servicePushList;

    /**
     * Leaves groupList and servicePushList null. A call with a bare null third argument would not
     * compile, as it matches both this and the next constructor.
     */
    public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ImMessageList offlineList) {
        this.ctx = ctx;
        this.packet = packet;
        this.offlineList = offlineList;
    }
    public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ServicePushList servicePushList) {
        this.ctx = ctx;
        this.packet = packet;
        this.servicePushList = servicePushList;
    }
    /**
     * Sets both the group and offline lists; servicePushList stays null.
     */
    public CustomPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet, VWTProtocol.ImGroupList groupList, VWTProtocol.ImMessageList offlineList) {
        this.ctx = ctx;
        this.packet = packet;
        this.groupList = groupList;
        this.offlineList = offlineList;
    }

    public ChannelHandlerContext getCtx() {
        return ctx;
    }

    public void setCtx(ChannelHandlerContext ctx) {
        this.ctx = ctx;
    }

    public VWTProtocol.Packet getPacket() {
        return packet;
    }

    public void setPacket(VWTProtocol.Packet packet) {
        this.packet = packet;
    }

    public VWTProtocol.ImMessageList getOfflineList() {
        return offlineList;
    }

    public VWTProtocol.ServicePushList getServicePushList() {
        return servicePushList;
    }

    public void setServicePushList(VWTProtocol.ServicePushList servicePushList) {
        this.servicePushList = servicePushList;
    }

    public void setOfflineList(VWTProtocol.ImMessageList offlineList) {
        this.offlineList = offlineList;
    }



    public VWTProtocol.ImGroupList getGroupList() {
        return groupList;
    }

    public void setGroupList(VWTProtocol.ImGroupList groupList) {
        this.groupList = groupList;
    }
}
