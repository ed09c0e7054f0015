/*
 * Handles inbound work-circle packets on a Netty pipeline and turns them into cached reply lists,
 * reminder flags and Android broadcasts. channelRead checks a per-user preference, then either
 * runs dispatchPacket or forwards the packet. dispatchPacket parses WorkCircleAction requests and
 * answers each one with a response carrying its request id. Other heads are passed down the
 * pipeline. Type 2 actions go through saveReply, which appends the reply to a JSON list cached per
 * recipient. Both type 1 and type 2 actions end in sendWorkCircleWarn, which sets the reminder
 * flag and broadcasts to the logged-in member.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.WorkCircleReply;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkSharedPreferences;
import com.calnolor.jttxl.util.SPUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈，消息处理类
 */
public class WorkCirclHandler extends ChannelInboundHandlerAdapter {

    Context context;
    /**
     * Cache handle obtained for the constructor's context; saveReply fetches its own handle
     * through ACache.get instead of using this field.
     */
    com.calnolor.jttxl.netty.util.ACache cache;

    public WorkCirclHandler(Context context) {
        this.context = context;
        cache = com.calnolor.jttxl.netty.util.ACache.get(context);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Every message reaching this handler must already be a decoded Packet, otherwise the cast
        // throws.
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        // The per-user flag is keyed by the current user name plus a suffix. Packets are handled
        // when it is missing or empty, or exactly "true"; any other value passes the packet on
        // unhandled.
        String colleagues_circle_box = SPUtils.getString3(VWeChatApplication.getInstance().getApplicationContext(), LoginUtil.getCurrentUserName() + "colleagues_circle_box");
        if (!TextUtils.isEmpty(colleagues_circle_box)) {
            if (colleagues_circle_box.equals("true")) {
                try {
                    dispatchPacket(ctx, packet);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            } else {
                ctx.fireChannelRead(packet);
            }
        } else {
            try {
                dispatchPacket(ctx, packet);
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

    }

    // 处理消息
    public void dispatchPacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        // Message types other than REQUEST and RESPONSE match no case, so such packets stop here
        // without being forwarded.
        switch (packet.getMessageType()) {
            case REQUEST:

                // Only WorkCircleAction requests are consumed: type 1 raises a reminder, type 2
                // stores a reply, and any other type is only acknowledged.
                if (head.equals(VWTProtocol.Packet.Head.WorkCircleAction)) {
                    VWTProtocol.WorkCircleAction WorkCircleAction = VWTProtocol.WorkCircleAction.parseFrom(packet.getBody());
                    if (WorkCircleAction.getType() == 1) {
                        sendWorkCircleWarn("", WorkCircleAction.getToRoleId());
                    } else if (WorkCircleAction.getType() == 2) {
                        saveReply(JSON.parseObject(WorkCircleAction.getContent(), WorkCircleReply.class), WorkCircleAction.getToRoleId());

                    }
                    // Sent for every parsed WorkCircleAction whatever its type, echoing the
                    // action's request id.
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, WorkCircleAction.getRequestId());
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            case RESPONSE:
                // Responses with the WorkCircleAction head end here; all other responses continue
                // down the pipeline.
                if (!head.equals(VWTProtocol.Packet.Head.WorkCircleAction)) {
                    ctx.fireChannelRead(packet);
                }
                break;
        }
    }

    /**
     * 工作圈发送消息,这里指的是1001类型
     */
    public void sendWorkCircleWarn(String workReply, String to) {
        WorkSharedPreferences sharedPreferences = new WorkSharedPreferences(context);
        // 添加提醒标记
        sharedPreferences.setShowTag(to, true, 1001);
        // The 1001 reminder flag above is set for any recipient, but the broadcasts below go out
        // only when the recipient is the logged-in member.
        if (to.equals(LoginUtil.getMemberId(context))) {
            Intent intent = new Intent("com.calnolor.jttxl.workCircleWarn");
            intent.putExtra("WORK_TYPE", 1001);
            intent.putExtra("IS_SHOW", true);
            intent.putExtra("WORKCIRCLE", workReply);
            context.sendBroadcast(intent);
            //有消息红点提醒
            sendHasNewBroadcast(to, context, sharedPreferences);
        }
    }

    private void sendHasNewBroadcast(String teamId, Context context, WorkSharedPreferences sharedPreferences) {
        Intent intent = new Intent("com.calnolor.jttxl.V1");
        intent.putExtra("type", 21);
        // The red-dot flag mirrors hasUnread for the same id, so it turns false once nothing
        // unread remains.
        if (sharedPreferences.hasUnread(teamId)) {
            intent.putExtra("isHasNew", true);
        } else {
            intent.putExtra("isHasNew", false);
        }
        context.sendBroadcast(intent);

    }

    /**
     * 保存新回复的评论或赞
     */
    public void saveReply(WorkCircleReply workCircleReply, String toUserId) {
        int type = workCircleReply.getType();
        // Only reply types 1 and 2 are stored; other types skip straight to the reminder at the
        // end.
        if (type == 1 || type == 2) {
            ACache cache = ACache.get(context);
            // Each recipient has its own JSON array, stored under a key ending in that recipient's
            // id.
            String workCircleMsgNewStr = cache.getAsString("WORK_CIRCLE_MSG_NEW_" + toUserId);
            List<WorkCircleReply> workCircleReplies = new ArrayList<>();
            if (!StringUtils.isEmpty(workCircleMsgNewStr)) {
                workCircleReplies = JSON.parseArray(workCircleMsgNewStr, WorkCircleReply.class);
                // Duplicates are found through WorkCircleReply.equals; a duplicate returns here,
                // so it causes no cache write, no broadcast and no reminder.
                if (workCircleReplies.contains(workCircleReply)) {
                    return;
                } else {
                    workCircleReplies.add(workCircleReply);
                }
            } else {
                workCircleReplies.add(workCircleReply);
            }
            cache.put("WORK_CIRCLE_MSG_NEW_" + toUserId, JSON.toJSONString(workCircleReplies));
            Intent intent = new Intent(WorkCircleMsgInfoActivity.class.getName());
            // The refresh broadcast, whose action is the activity's class name, fires only for
            // replies addressed to the logged-in member.
            if (toUserId.equals(LoginUtil.getMemberId(context))) {
                context.sendBroadcast(intent);
            }
        }
        // The reminder carries the reply re-serialized to JSON as its WORKCIRCLE extra.
        sendWorkCircleWarn(JSON.toJSONString(workCircleReply), toUserId);
    }

}
