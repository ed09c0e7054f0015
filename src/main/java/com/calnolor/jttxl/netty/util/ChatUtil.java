/*
 * Builds protobuf requests for the chat server and sends them over the shared ChatConnection,
 * either without waiting or with a wait for a reply. Heartbeats and message-status reports are
 * queued on one single-thread executor, so they run one at a time in the order they were
 * submitted. The send call does not return the reply. The heartbeat polls the application's
 * lastResponse field and the history requests poll its currentPacket field every 500 ms, clearing
 * the field once read. Status reports get their reply through a ReqServerBack callback.
 */
package com.calnolor.jttxl.netty.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.CustomPacket;
import com.calnolor.jttxl.netty.common.ReqServerBack;
import com.calnolor.jttxl.netty.connection.ChatConnection;

import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatUtil {

    /**
     * Volatile so that the double-checked lock in getInstance cannot hand another thread a partly
     * built object.
     */
    private static volatile ChatUtil instance = null;
    private Context context;

    /**
     * One worker thread, so queued heartbeats and status reports never overlap. A heartbeat that
     * waits up to 15 s delays whatever is queued behind it.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds one entry under responseHeartKey: the time in ms of the last heartbeat that was sent
     * successfully.
     */
    Map<String, Long> heartTimes = new HashMap<>();
    private String responseHeartKey = "response_heart";


    private ChatUtil(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held by the singleton.
        this.context = context.getApplicationContext();
    }

    //双重检验加锁, 只有第一次调用或者instance没有初始化成功才会进入同步块
    public static ChatUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatUtil.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls ignore their argument.
                    instance = new ChatUtil(context);
                }
            }
        }
        return instance;
    }
    /**
     * sendHeartBeat passes System.currentTimeMillis() here after a successful send.
     */
    public void setHeartTime(Long serverTime) {
        heartTimes.put(responseHeartKey, serverTime);
    }

    /**
     * Returns null until a heartbeat has been sent successfully.
     */
    public Long getHeartTime() {
        return heartTimes.get(responseHeartKey);
    }
    /**
     * Synchronized only around queuing; the send and the wait run later on the executor. needLogin
     * is not read, and count only appears in the log text.
     */
    public synchronized void sendHeartBeat(final boolean needLogin, final int count) {
        executor.submit(new Runnable() {

            @Override
            public void run() {
                VWTProtocol.HeartBeat.Builder builder = VWTProtocol.HeartBeat.newBuilder();
                // The request id joins "response_" with the logged-in user name.
                builder.setRequestId("response_" + LoginUtil.getUserName(context));
                boolean success;
                success = ChatConnection.getInstance().sendPacket(null, VWTProtocol.Packet.Head.HEARTBEAT, builder.build().toByteString());
                if (success) {
                    LogFileUtil.getInstance().log("成功发送回执心跳");
                    // The time is recorded only on success. A failed send still goes on to the
                    // wait below, which then ends on the first response found, a timeout or a
                    // network drop.
                    setHeartTime(System.currentTimeMillis());
                } else {
                    LogFileUtil.getInstance().log("回执心跳发送失败");
                }
                long startTime = System.currentTimeMillis();

                while (true) {
                    //如果超过心跳时间还没有响应，则直接退出
                    if ((System.currentTimeMillis() - startTime) > 15 * 1000 || !LoginUtil.isNetworkConnected()) {
                        ChatConnection.getInstance().onDisconnected(context);
                        break;
                    }
                    // Whatever response is in the shared field is taken as the heartbeat reply. It
                    // is cleared at once so that a later poll does not read it again.
                    VWTProtocol.Response vwtPacket = VWeChatApplication.getInstance().lastResponse;
                    if (vwtPacket == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ee) {}
                        continue;
                    } else {
                        VWeChatApplication.getInstance().lastResponse = null;
                    }
                    // A negative code treats the link as broken and zero is logged as healthy. A
                    // positive code is only consumed. In every case the loop ends after one
                    // response.
                    if (vwtPacket.getResponseCode() < 0) {
                        ConnUtil.logDebug("errorConn心跳异常");
                        LogFileUtil.getInstance().log("errorConn心跳异常："+vwtPacket.getResponseCode() );
                        ChatConnection.getInstance().onDisconnected(context);
                    } else if (vwtPacket.getResponseCode() == 0) {
                        ConnUtil.logDebug("normalConn 心跳正常" + count);
                        LogFileUtil.getInstance().log("normalConn 心跳正常"+ count );
                    }
                    break;
                }

            }
        });

    }

    /**
     * Sends a type 2 MessageRelated packet naming the message uid, the current member, the user
     * name and taskId, then reports the outcome through callback. With a null callback nothing is
     * sent.
     */
    public synchronized void reportMessageStatus(final String uid, final long taskId, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                VWTProtocol.MessageRelated.Builder msgBuilder = VWTProtocol.MessageRelated.newBuilder();
                msgBuilder.setRequestId(UUID.randomUUID().toString());
                msgBuilder.setType(2);
                JSONObject content = new JSONObject();
                content.put("roleId", LoginUtil.getCurrentMemberId());
                content.put("msgId", uid);
                content.put("userName", LoginUtil.getCurrentVwtUsername());
                msgBuilder.setDestinationType(1);
                msgBuilder.setTaskId(taskId);
                msgBuilder.setContent(content.toString());
                ReqServerBack.getInstance(context).sendRequest(msgBuilder.getRequestId(), VWTProtocol.Packet.Head.MessageRelated, msgBuilder.build().toByteString(), new ReqServerBack.ResponseCallback() {
                    @Override
                    public void onResponse(VWTProtocol.Response response) {
                        // Code 0 means success and passes the server time as a decimal string,
                        // e.g. 12345 becomes "12345". Any other code passes that code and the
                        // UTF-8 body text.
                        if (response.getResponseCode() == 0) {
                            callback.onSuccess(response.getServerTime() + "");
                        } else {
                            ByteString responseContent = response.getResponseContent();
                            callback.onFailure(response.getResponseCode(), responseContent.toStringUtf8());
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // These failures carry no body, so the message is an empty string.
                        callback.onFailure(errorCode, "");
                    }
                });
            }
        });
    }


    /**
     * 获取最近10天的聊天记录
     */
    public CustomPacket getRecentMessageHistory() {
        // Blocks the calling thread: it sends a 10-day history request and polls currentPacket
        // every 500 ms for up to 40 s (20 * 2 * 1000 ms). On timeout or lost network it returns
        // null and clears the field, so a late reply is not picked up by the next request. The
        // send result is not checked, so a failed send ends by timeout. On the UI thread this
        // would freeze it for up to 40 s.
        VWTProtocol.ImMessageHis.Builder builder = VWTProtocol.ImMessageHis.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setDays(10);
        builder.setDestinationType(1);
        builder.setRoleId(LoginUtil.getMemberId(context));
        ChatConnection.getInstance().sendPacket(null, VWTProtocol.Packet.Head.ImMessageHis, builder.build().toByteString());
        long startTime = System.currentTimeMillis();
        while (true) {
            if ((System.currentTimeMillis() - startTime) > 20 * 2 * 1000 || !LoginUtil.isNetworkConnected()) {
                VWeChatApplication.getInstance().currentPacket = null;
                return null;
            }
            CustomPacket vwtPacket = VWeChatApplication.getInstance().currentPacket;
            if (vwtPacket == null) {
                try {
                    Thread.sleep(500);
                    // continue sits inside the try, so an interrupt falls through to the next loop
                    // pass without sleeping.
                    continue;
                } catch (InterruptedException ee) {
                }
            } else {
                // The first non-null packet is taken without checking its request id or type.
                VWeChatApplication.getInstance().currentPacket = null;
                return vwtPacket;
            }
        }
    }

    /**
     * 获取聊天记录 lastKey 上一次的最后一条id
     */
    public CustomPacket getMessageHistory(String serviceId, String lastKey) {
        // Uses the same blocking wait as getRecentMessageHistory, with a 40 s limit and
        // currentPacket cleared on every exit. The request is type 1 and carries serviceId and
        // lastKey instead of a day count.
        VWTProtocol.ImMessageHis.Builder builder = VWTProtocol.ImMessageHis.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setDestinationType(1);
        builder.setType(1);
        builder.setRoleId(LoginUtil.getMemberId(context));
        builder.setLastKey(lastKey);
        builder.setServiceId(serviceId);
        ChatConnection.getInstance().sendPacket(null, VWTProtocol.Packet.Head.ImMessageHis, builder.build().toByteString());
        long startTime = System.currentTimeMillis();
        while (true) {
            if ((System.currentTimeMillis() - startTime) > 20 * 2 * 1000 || !LoginUtil.isNetworkConnected()) {
                VWeChatApplication.getInstance().currentPacket = null;
                return null;
            }
            CustomPacket vwtPacket = VWeChatApplication.getInstance().currentPacket;
            if (vwtPacket == null) {
                try {
                    Thread.sleep(500);
                    continue;
                } catch (InterruptedException ee) {
                }
            } else {
                VWeChatApplication.getInstance().currentPacket = null;
                return vwtPacket;
            }
        }
    }


    /**
     * Answers an incoming packet on the same Netty channel: the reply copies the request's head,
     * is marked RESPONSE and carries content as UTF-8 bytes. writeAndFlush is asynchronous, so the
     * method returns before the write completes.
     */
    public void sendResponse(ChannelHandlerContext ctx, VWTProtocol.Packet oldPacket, String content) {
        VWTProtocol.Packet.Builder builder = VWTProtocol.Packet.newBuilder();
        builder.setMessageType(VWTProtocol.Packet.MessageType.RESPONSE)
               .setHead(oldPacket.getHead())
               .setBody(ByteString.copyFromUtf8(content));
        ctx.writeAndFlush(builder.build());
    }


    /**
     * onFailure gets either the server's non-zero response code with its body text, or a
     * ReqServerBack error code with an empty string.
     */
    public interface ResultCallback {
        void onSuccess(String serverTime);

        void onFailure(int errorCode, String exception);
    }


    /**
     * 请求用户
     */
    public void requestRoleDetails(String roleIds) {
        // Sends a RequestAction of type 2 with content {"roleIds": roleIds}; nothing is returned,
        // so any reply must be handled elsewhere.
        Map<String, String> content = new HashMap<>();
        content.put("roleIds", roleIds);
        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setType(2);
        builder.setContent(new org.json.JSONObject(content).toString());
        ChatConnection.getInstance().sendPacket(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
    }


    /**
     * 发送任务相关消息
     */
    public void sendTaskMessage(String contentChat, String uuid) {
        VWTProtocol.MessageRelated.Builder builder = VWTProtocol.MessageRelated.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setDestinationType(1);
        builder.setContent(contentChat);
        builder.setType(1);
        // The task id must parse as a long. A non-numeric or null uuid such as "abc" is sent as
        // task id 0 instead of failing.
        try {
            builder.setTaskId(new Long(uuid));
        } catch (NumberFormatException e) {
            builder.setTaskId(0);
        }
        ChatConnection.getInstance().sendPacket(context, VWTProtocol.Packet.Head.MessageRelated, builder.build().toByteString());
    }

    /**
     * Same as requestRoleDetails but with action type 0; roles is sent unchanged as the roleIds
     * value.
     */
    public void requestRoleList(String roles) {
        Map<String, String> content = new HashMap<>();
        content.put("roleIds", roles);
        VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
        builder.setRequestId(UUID.randomUUID().toString());
        builder.setType(0);
        builder.setContent(new org.json.JSONObject(content).toString());
        ChatConnection.getInstance().sendPacket(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
    }

    /**
     * 请求本地缺失的消息
     */
    public void requestMessageSeqs(final String roleId, final String seqs) {
        // Each call starts a new thread, so the caller does not wait on the send. An empty seqs
        // sends nothing.
        new Thread(new Runnable() {
            public void run() {
                if (!StringUtils.isEmpty(seqs)) {
                    Map<String, String> content = new HashMap<>();
                    content.put("roleId", roleId);
                    content.put("seqs", seqs);
                    VWTProtocol.RequestAction.Builder builder = VWTProtocol.RequestAction.newBuilder();
                    builder.setRequestId(UUID.randomUUID().toString());
                    builder.setType(4);
                    builder.setContent(new org.json.JSONObject(content).toString());
                    ChatConnection.getInstance().sendPacket(context, VWTProtocol.Packet.Head.RequestAction, builder.build().toByteString());
                }
            }
        }).start();
    }
}
