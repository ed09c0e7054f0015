/*
 * Sends a heartbeat packet when the channel has been idle in both directions, and passes every
 * other inbound read or user event on unchanged. The heartbeat goes out through the ChatConnection
 * singleton rather than this channel context.
 */
package com.calnolor.jttxl.netty.hanlder;

import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.util.LogFileUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

public class HeartBeatHandler extends ChannelInboundHandlerAdapter {

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Pure pass-through: reads are not inspected here.
        ctx.fireChannelRead(msg);
    }

    /**
     * 根据心跳超时类型进行处理，只有 ALL_IDLE 时发送心跳
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            if (e.state().equals(IdleState.READER_IDLE)) {
                // READER_IDLE 不处理

            } else if (e.state().equals(IdleState.WRITER_IDLE)) {
                // WRITER_IDLE 不处理
            } else if (e.state().equals(IdleState.ALL_IDLE)) {
                // 心跳事件（ALL_IDLE）处理
                LogFileUtil.getInstance().log(" 发起空闲心跳......");
                VWTProtocol.HeartBeat.Builder request = VWTProtocol.HeartBeat.newBuilder();
                request.setRequestId(UUID.randomUUID().toString());//请求报文id
                // A null first argument and a fresh random request id go with each heartbeat, so
                // no two heartbeats share an id.
                ChatConnection.getInstance().sendPacket(null, VWTProtocol.Packet.Head.HEARTBEAT, request.build().toByteString());
            }
        }

        // Called for every event, including idle ones, so later handlers still receive them.
        super.userEventTriggered(ctx, evt);
    }
}
