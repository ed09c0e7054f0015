/*
 * Takes instant-message packets off the pipeline and hands them to a ChatManager. Incoming
 * ImMessage requests go to handleImMessage along with this channel context, and ImMessage
 * responses go to handleResponse. Packets with any other head are passed to the next handler
 * unchanged.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;

import com.google.protobuf.InvalidProtocolBufferException;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 收到消息进行处理
 */
public class MsgInfoHandler extends ChannelInboundHandlerAdapter {
    ChatManager chatManager;
    ACache cache;
    Context appContext;

    public MsgInfoHandler(Context ctx) {
        this.appContext = ctx;
        cache = ACache.get(ctx);
        // Each handler instance builds its own ChatManager and holds the ACache for the given
        // context.
        chatManager = new ChatManager(ctx);

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // The cast assumes decoded Packets. An InvalidProtocolBufferException raised while
        // handling is printed, and the packet is not forwarded.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        VWTProtocol.Packet.MessageType messageType = packet.getMessageType();
        // Message types other than REQUEST and RESPONSE are dropped without forwarding.
        switch (messageType) {
            case REQUEST: {
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    chatManager.handleImMessage(ctx, packet, 1);
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            }
            case RESPONSE: {
                if (head.equals(VWTProtocol.Packet.Head.ImMessage)) {
                    chatManager.handleResponse(packet);
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            }
        }
    }


}
