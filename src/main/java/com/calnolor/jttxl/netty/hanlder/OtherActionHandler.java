/*
 * Handles server packets that earlier pipeline stages leave behind: server-pushed request actions,
 * read receipts, heartbeat replies, message acknowledgements and history responses. channelRead
 * casts each message to a Packet, and handlePacket branches first on the message type (request or
 * response) and then on the head. Requests change local state such as the chat list database, read
 * marks and login, then often acknowledge the server through ChatUtil.sendResponse. Responses are
 * mostly handed on by storing them on the application singleton or ReqServerBack for other code to
 * pick up. Heads not handled here are passed down the pipeline with fireChannelRead.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.common.ReqServerBack;
import com.calnolor.jttxl.netty.sharepre.GroupSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.IMUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.qrcode.task.GroupQRCodeTask;
import com.calnolor.jttxl.service.UpLoadLogService;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.message.model.MsgRelatedModel;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.List;

/**
 * 该handler处理服务端下发的请求动作、消息回执、心跳回执及历史消息响应
 *
 */
public class OtherActionHandler extends ChannelInboundHandlerAdapter {

    /**
     * Holds the application context rather than the caller's context, so a long-lived channel
     * handler does not keep an Activity alive.
     */
    Context appContext;
    ACache cache;
    ChatManager chatManager;
    GroupSharedPre groupSharedPre;
    MsgRelatedSharedPre msgRelatedSharedPre;

    /**
     * Builds every helper once per handler instance, so each packet reuses the same cache, chat
     * manager and shared-preference wrappers.
     */
    public OtherActionHandler(Context context) {
        appContext = context.getApplicationContext();
        cache = ACache.get(context);
        chatManager = new ChatManager(context);
        groupSharedPre = new GroupSharedPre(context);
        msgRelatedSharedPre = new MsgRelatedSharedPre(context);
        messageManager = MessageManager.getInstance(context);
    }

    /**
     * Assigned in the constructor even though it is declared after it; handlePacket uses this
     * field and its own local MessageManager lookup side by side.
     */
    MessageManager messageManager;

    /**
     * Expects the previous decoder to emit VWTProtocol.Packet objects; any other type fails the
     * cast. A protobuf parse error is only printed, and that packet is neither acknowledged nor
     * forwarded.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        VWTProtocol.Packet packet = (VWTProtocol.Packet) msg;
        try {
            handlePacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dispatches on the message type, then on the head. Any message type other than REQUEST or
     * RESPONSE falls through the outer switch and is dropped silently.
     */
    public void handlePacket(ChannelHandlerContext ctx, VWTProtocol.Packet packet) throws InvalidProtocolBufferException {
        VWTProtocol.Packet.Head head = packet.getHead();
        VWTProtocol.Packet.MessageType messageType = packet.getMessageType();
        MessageManager manager = MessageManager.getInstance(appContext);
        switch (messageType) {
            case REQUEST:
                // RequestAction bodies carry a numeric type that picks the action. Types with no
                // matching case get no handling and no response.
                if (head.equals(VWTProtocol.Packet.Head.RequestAction)) {
                    VWTProtocol.RequestAction requestAction = VWTProtocol.RequestAction.parseFrom(packet.getBody());
                    int type = requestAction.getType();
                    switch (type) {
                        case 1:    //退出登录操作
                            String content = requestAction.getContent();
                            // An empty content logs out at once, and the return comes before the
                            // try below, so this path sends no response to the server.
                            if (StringUtils.isEmpty(content)) {
                                LoginUtil.logoutWithTip();
                                return;
                            }
                            try {
                                JSONObject contentJson = JSON.parseObject(content);
                                if (contentJson.containsKey("type")) {
                                    String typeStr = contentJson.getString("type");
                                    // A non-numeric "type" throws here. The catch swallows it, and
                                    // the finally block still acknowledges the request.
                                    int dealType = Integer.valueOf(typeStr);
                                    // Each inner break only leaves this dealType switch, so
                                    // control always reaches the finally block that sends the
                                    // shared response.
                                    switch (dealType) {
                                        case 1: {
                                            String toRoleId = StringUtils.defaultIfEmpty(contentJson.getString("toRoleId"));
                                            String corpId = StringUtils.defaultIfEmpty(contentJson.getString("corpId"));
                                            // If the removed member is the logged-in user, the
                                            // user is logged out with the tip "the administrator
                                            // has removed you from this group". Otherwise only
                                            // that member is deleted from local data for the given
                                            // corp.
                                            if (LoginUtil.getCurrentMemberId().equals(toRoleId)) {
                                                LoginUtil.logoutWithTip("管理员已将您移除本集团");
                                                break;
                                            }
                                            WeixinService weixinService = new WeixinService();
                                            weixinService.deleteMember(toRoleId, corpId);
                                            break;
                                        }
                                        case 2: {
                                            String toRoleId = StringUtils.defaultIfEmpty(contentJson.getString("toRoleId"));
                                            String corpId = StringUtils.defaultIfEmpty(contentJson.getString("corpId"));
                                            // Same split as case 1, but the tip reads "the
                                            // administrator has deregistered this group".
                                            if (LoginUtil.getCurrentMemberId().equals(toRoleId)) {
                                                LoginUtil.logoutWithTip("管理员已注销本集团");
                                                break;
                                            }
                                            WeixinService weixinService = new WeixinService();
                                            weixinService.deleteMember(toRoleId, corpId);
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            } finally {
                                //统一响应
                                ChatUtil.getInstance(appContext).sendResponse(ctx, packet, requestAction.getRequestId());
                            }
                            break;
                        case 2:
                            // The group list comes from the packet's file data, not its body. The
                            // local chat lists are reset before the loop re-applies the server's
                            // groups.
                            VWTProtocol.ImGroupList imGroupList2 = VWTProtocol.ImGroupList.parseFrom(packet.getFileData());
                            //查询本地所有群组
                            List<String> listIds = messageManager.getAllListIds(LoginUtil.getMemberId(appContext));//获取本地所有listID
                            messageManager.resetGroupLists();
                            for (int j = 0; j < imGroupList2.getTaskGroupsCount(); j++) {
                                VWTProtocol.TaskGroup taskGroup = imGroupList2.getTaskGroups(j);
                                String memberID = taskGroup.getTo();
                                // The list ID is built from the task ID and the member ID through
                                // IMUtil.first. The server time is saved per list ID for every
                                // group, whether it is new or existing.
                                String listId = IMUtil.first(taskGroup.getTaskId() + "", memberID);
                                ChatListInfo info = manager.getChatListInfo(listId, memberID);

                                groupSharedPre.saveGroupTime(listId, taskGroup.getServerTime());
                                // Known groups keep their stored record with refreshed name,
                                // members and creator phone. Unknown groups get a fresh record
                                // flagged isDel "true", type "2", isType "1" and isRead "0".
                                if (listIds.contains(listId)) {
                                    info.setLoginNum(memberID);
                                    info.setSenderId(taskGroup.getTaskName());
                                    info.setSenderName(taskGroup.getTaskName());
                                    info.setReserve1(taskGroup.getTaskMembers());
                                    info.setReserve2(taskGroup.getCreateUserTel());
                                    manager.updateChatListInfo(info);
                                } else {
                                    info = new ChatListInfo();
                                    info.setIsDel("true");
                                    info.setListID(listId);
                                    info.setSenderId(taskGroup.getTaskName());
                                    info.setSenderName(taskGroup.getTaskName());
                                    info.setLoginNum(memberID);
                                    info.setReserve1(taskGroup.getTaskMembers());
                                    info.setReserve2(taskGroup.getCreateUserTel());
                                    info.setType("2");
                                    info.setIsType("1");
                                    info.setIsRead("0");
                                    manager.insertChatListInfo(info);
                                }
                            }
                            break;
                        case 3:
                            ConnUtil.logDebug(" 收到离线消息等待处理、、、、、、");
                            LogFileUtil.getInstance().log("收到离线消息等待处理、、、、、、");
                            // Offline messages are not processed here. The parsed list is wrapped
                            // with ctx and packet in a CustomPacket and queued on the
                            // application's packets list. The offline message service is then
                            // started to consume it, so any reply to the server is left to that
                            // service.
                            VWTProtocol.ImMessageList imMessageList = VWTProtocol.ImMessageList.parseFrom(packet.getFileData());
                            CustomPacket customPacket = new CustomPacket(ctx, packet, imMessageList);
                            VWeChatApplication.getInstance().packets.add(customPacket);
                            LoginUtil.startOfflineMsgService(appContext);
                            break;
                        case 7://上传日志
                            // Starts the log upload service with a "command" extra, so the service
                            // can tell a server-triggered upload apart from other starts.
                            Intent newIntent = new Intent(appContext, UpLoadLogService.class);
                            newIntent.putExtra("command", "command");
                            appContext.startService(newIntent);
                            break;
                        case 9:
                            // Passes the request content as "token" in a broadcast whose action is
                            // GroupQRCodeTask.TAG, for whatever receiver is registered under that
                            // action.
                            Intent intent = new Intent(GroupQRCodeTask.TAG);
                            intent.putExtra("token", requestAction.getContent());
                            appContext.sendBroadcast(intent);
                            break;
                    }
                } else if (head.equals(VWTProtocol.Packet.Head.MessageRelated)) {
                    // The receipt content is JSON mapped to MsgRelatedModel. It supplies the
                    // message ID, the sender role and, as a fallback, the task ID.
                    VWTProtocol.MessageRelated messageRelated = VWTProtocol.MessageRelated.parseFrom(packet.getBody());
                    MsgRelatedModel barrage = JSON.parseObject(messageRelated.getContent(), MsgRelatedModel.class);

                    ChatEntity ce = new ChatEntity();
                    String listId = "";
                    // Type 1 is a receipt for a group task: a zero task ID in the packet falls
                    // back to the task ID inside the JSON. The message is marked read for that
                    // role, the V3 receivers are told to refresh that task, and the request is
                    // acknowledged. Nothing is written to the chat database on this path.
                    if (messageRelated.getType() == 1)
                    {
                        String listId2 = messageRelated.getTaskId() == 0 ? barrage.getTaskId() : messageRelated.getTaskId() + "";

                        msgRelatedSharedPre.markRead(barrage.getMsgId(), barrage.getRoleId());

                        ce.setProtrait(2);

                        ce.setLoginNum(barrage.getToRoleId());
                        Intent intent = new Intent("com.calnolor.jttxl.V3");
                        intent.putExtra("TASKID", listId2);
                        intent.putExtra("type", 3);
                        appContext.sendBroadcast(intent);
                        ChatUtil.getInstance(appContext).sendResponse(ctx, packet, messageRelated.getRequestId());
                    } else {
                        if (messageRelated.getType() == 2) {
                            // For type 2 a zero task ID yields a list ID from IMUtil.withPrefix on
                            // the sender role. For any type other than 1 or 2, listId stays the
                            // empty string.
                            listId = messageRelated.getTaskId() == 0 ? IMUtil.withPrefix(barrage.getRoleId()) : messageRelated.getTaskId() + "";
                            ce.setProtrait(5);
                            ce.setLoginNum(messageRelated.getToRoleId());
                        }
                        try {
                            // The UUID joins role and message IDs; role "a" with message "5" gives
                            // "a_5". The stored content is the message ID itself.
                            ce.setUuid(barrage.getRoleId() + "_" + barrage.getMsgId());
                            String serverTime = messageRelated.getServerTime() + "";
                            if (StringUtils.isEmpty(serverTime)) {
                                serverTime = System.currentTimeMillis() + "";
                            }
                            ce.setChatTime(serverTime);
                            ce.setTvInfoTime(serverTime);
                            ce.setIsComeMsg("true");
                            //这个listid有可能为空
                            ce.setListId(listId);
                            ce.setNameId(barrage.getRoleId());
                            ce.setContent(barrage.getMsgId());
                            if (StringUtils.isEmpty(barrage.getUserName())) {
                                // With no user name in the receipt, resolveUserName looks the name
                                // up from member data and falls back to "".
                                ce.setName(resolveUserName(barrage.getRoleId(), ""));
                            } else {
                                ce.setName(barrage.getUserName());
                            }

                            ce.setState("true");

                            ce.setReserve1("200");
                            ce.setReserve3("0");
                            int result = -1;
                            // A type-2 receipt is recorded only when the original message exists
                            // locally for that recipient; its receipt state is then updated and
                            // the receipt entity inserted. Otherwise the server is acknowledged
                            // right away and result stays -1, so the method returns below without
                            // any broadcast.
                            if (messageRelated.getType() == 2) {
                                //识别已读回执的单聊消息
                                ChatEntity ce2 = manager.findChatEntity(StringUtils.defaultIfEmpty(barrage.getMsgId()), messageRelated.getToRoleId());
                                if (ce2 != null) {
                                    manager.updateReceiptState(barrage.getMsgId(), messageRelated.getToRoleId());
                                    result = manager.insertChatEntity(ce);
                                } else {
                                    ChatUtil.getInstance(appContext).sendResponse(ctx, packet, messageRelated.getRequestId());
                                }
                            } else {
                                result = manager.insertChatEntity(ce);
                            }
                            // A failed insert (result -1) or any exception ends handling with no
                            // broadcast and no further response, so the server is not acknowledged
                            // on those paths.
                            if (result == -1) {
                                return;
                            }
                        } catch (Exception e) {
                            return;
                        }


                        // After a successful insert, both the V3 and V2 receivers are notified
                        // with type 3, and the request is acknowledged once.
                        Intent intent = new Intent("com.calnolor.jttxl.V3");
                        intent.putExtra("TASKID", messageRelated.getTaskId());
                        intent.putExtra("type", 3);
                        appContext.sendBroadcast(intent);


                        Intent intent2 = new Intent("com.calnolor.jttxl.V2");
                        intent2.putExtra("type", 3);
                        appContext.sendBroadcast(intent2);

                        ChatUtil.getInstance(appContext).sendResponse(ctx, packet, messageRelated.getRequestId());
                    }

                } else {
                    // Request heads not handled here go on to the next inbound handler.
                    ctx.fireChannelRead(packet);
                }

                break;
            case RESPONSE:
                if (head.equals(VWTProtocol.Packet.Head.HEARTBEAT)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    LogFileUtil.getInstance().log("接收到心跳回执。。。。" + response.toString());
                    // Only the latest heartbeat reply is kept on the application singleton; each
                    // new reply overwrites the last.
                    VWeChatApplication.getInstance().lastResponse = response;
                } else if (head.equals(VWTProtocol.Packet.Head.MessageRelated)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    // The response subtype picks the consumer. Type 1 carries a MessageRelated
                    // whose content is a JSON array of receipts written to the database. Type 2 is
                    // a message-send acknowledgement parked as the application's pending response.
                    // Type 3 goes to ReqServerBack. Other subtypes are ignored.
                    if (response.getType() == 1) {
                        VWTProtocol.MessageRelated relatedContent = VWTProtocol.MessageRelated.parseFrom(response.getResponseContent());
                        Log.d("receives the message", "回执消息接受响应：" + relatedContent.getContent() + "&&" + relatedContent.getRequestId());
                        List<MsgRelatedModel> list = JSON.parseArray(relatedContent.getContent(), MsgRelatedModel.class);
                        //更新数据库
                        messageManager.updateMsgRelated(msgRelatedSharedPre, list, LoginUtil.getMemberId(appContext));
                    } else if (response.getType() == 2) {
                        Log.d("receives the message", "消息接受响应：" + response.getRequestId());
                        VWeChatApplication.getInstance().setPendingResponse(response);
                    } else if (response.getType() == 3) {
                        ReqServerBack.getInstance(appContext).setResponse(response);
                    }
                } else if (head.equals(VWTProtocol.Packet.Head.ImMessageHis)) {
                    LogFileUtil.getInstance().log("获取到历史数据、、、、、、");
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    int type = response.getType();
                    CustomPacket customPacket = null;
                    ByteString byteString = response.getResponseContent();
                    // Type 1 history holds a ServicePushList; every other type holds an
                    // ImMessageHisList with group and message lists. An empty payload still yields
                    // a CustomPacket with null contents, so a waiting reader receives a value
                    // rather than nothing.
                    if (type == 1) {
                        if (byteString.size() != 0) {

                            VWTProtocol.ServicePushList servicePushList = VWTProtocol.ServicePushList.parseFrom(byteString);
                            customPacket = new CustomPacket(ctx, packet, servicePushList);
                        } else {
                            customPacket = new CustomPacket(ctx, packet, (VWTProtocol.ServicePushList) null);
                        }
                    } else {
                        if (byteString.size() != 0) {
                            VWTProtocol.ImMessageHisList list = VWTProtocol.ImMessageHisList.parseFrom(byteString);
                            customPacket = new CustomPacket(ctx, packet, list.getImGroupList(), list.getImMessageList());
                        } else {
                            customPacket = new CustomPacket(ctx, packet, null, null);
                        }
                    }
                    // Stores the result as the application's single current packet, replacing any
                    // earlier history response that has not yet been read.
                    VWeChatApplication.getInstance().currentPacket = customPacket;
                } else if (head.equals(VWTProtocol.Packet.Head.RequestAction)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    // Responses to RequestAction are handed to ReqServerBack, the same place as
                    // MessageRelated subtype 3.
                    ReqServerBack.getInstance(appContext).setResponse(response);
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
        }
    }

    /**
     * Returns the given name when it is non-empty. Otherwise it asks WeixinService for the
     * member's name and turns an empty or null lookup into "". The one caller passes "", so the
     * lookup always runs: an unknown id yields "".
     */
    private String resolveUserName(String id, String name) {
        if (StringUtils.isEmpty(name)) {
            WeixinService weixinService = new WeixinService();
            name = weixinService.getMemberName(id, appContext);
            if (StringUtils.isEmpty(name)) {
                name = "";
            }
        }
        return name;
    }
}
