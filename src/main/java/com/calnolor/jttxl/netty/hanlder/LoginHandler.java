/*
 * Sends the login request as soon as the connection becomes active, watches for a 30-second login
 * timeout on a background thread, and handles the server's LOGIN response by recording its code in
 * the application state. On success it requests role data and the file server address. On codes
 * -1001, -1002 and -1003 it broadcasts failure and drops the connection through the ChatConnection
 * singleton. Packets with other heads, and all REQUEST packets, are passed on so later handlers in
 * the pipeline see them.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.bean.LoginParam;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.common.CommonReq;
import com.calnolor.jttxl.util.DeviceUtil;
import com.calnolor.jttxl.util.URLConnect;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 处理登录结果
 */
public class LoginHandler extends ChannelInboundHandlerAdapter {
    LoginParam param;
    Context appContext;
    /**
     * A single worker used only for the login timeout task. It is shut down right after that task
     * is submitted, so it runs at most that one task.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    LoginSharedPre sharedPref;

    public LoginHandler(LoginParam param) {
        this.param = param;
        // Broadcasts, preferences, cache and disconnect calls all use this application context;
        // the device id and signature checks read the param's own context.
        this.appContext = param.getCtx().getApplicationContext();
        sharedPref = new LoginSharedPre(appContext);
    }

    // 底层连接建立成功
    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        VWTProtocol.Login.Builder request = VWTProtocol.Login.newBuilder();
        request.setLoginName(param.getUserName());
        request.setToken(StringUtils.defaultIfEmpty(param.getToken()));
        request.setDeviceImei(DeviceUtil.getDeviceUniqueId(param.getCtx()));
        request.setRequestId(UUID.randomUUID().toString());//请求报文id
        request.setLoginButton(param.isLoginButton());
        request.setRoleIds(param.getRoleIds());

        request.setClientType(VWTProtocol.ClientType.Android);//客户端
        VWTProtocol.Packet.Builder packet = VWTProtocol.Packet.newBuilder();//通信报文包装类
        packet.setMessageType(VWTProtocol.Packet.MessageType.REQUEST);
        packet.setHead(VWTProtocol.Packet.Head.LOGIN);

        if (VWeChatApplication.getInstance().isPackageSign(param.getCtx())) {//特定签包需设置appId
            packet.setAppId("OLE");
        }
        // If both signature checks match, this second assignment wins and appId is ZHX; if neither
        // matches, no appId is set.
        if (VWeChatApplication.getInstance().isPackageSignAlt(param.getCtx())) {//特定签包需设置appId
            packet.setAppId("ZHX");
        }
        packet.setBody(request.build().toByteString());
        // Written straight to this channel as the first packet this handler sends after connect.
        ctx.writeAndFlush(packet.build());

        //登录30s超时处理
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // 30s超时

                long begin_ts = System.currentTimeMillis();
                // Polls without sleeping for up to 30000 ms while the network is reported
                // connected, and returns as soon as the application state is no longer 1. Leaving
                // the loop, whether by time running out or by losing the network, leads to the
                // timeout broadcast and a disconnect.
                while ((System.currentTimeMillis() - begin_ts) <= 30000L && LoginUtil.isNetworkConnected()) {
                    // 状态已变化，无需超时处理
                    if (VWeChatApplication.getInstance().getState() != 1) {
                        return;
                    }
                }
                // 超时广播
                LoginUtil.sendV2BroadcastType14(appContext);
                // 超时断开连接
                ChatConnection.getInstance().onDisconnected(appContext);
            }
        });
        // shutdown does not cancel the submitted task; it lets it finish and then ends the worker
        // thread.
        executor.shutdown();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        // Assumes every inbound object is already a decoded Packet. A response body that fails to
        // parse is printed and the packet is dropped, not forwarded.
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
        // Message types other than REQUEST and RESPONSE match no case and are dropped here.
        switch (messageType) {
            case REQUEST: {
                ctx.fireChannelRead(packet);
                break;
            }
            case RESPONSE: {
                if (head.equals(VWTProtocol.Packet.Head.LOGIN)) {
                    VWTProtocol.Response response = VWTProtocol.Response.parseFrom(packet.getBody());
                    ConnUtil.logDebug("mynetty 消息登陆响应" + response.getResponseCode());
                    // The raw response code is stored first. The success branch and the three
                    // failure branches below each overwrite it with 1, so any other code stays
                    // stored as is.
                    VWeChatApplication.getInstance().setState(response.getResponseCode());
                    if (response.getResponseCode() == 0) {

                        ConnUtil.logDebug("mynetty 登录成功");
                        LogFileUtil.getInstance().log("登录NETTY：登录成功");
                        LogFileUtil.getInstance().logError();

                        // Role details are requested only on the first successful login.
                        // markFirstLoginDone keeps later reconnects from repeating this request
                        // and the module log.
                        if (sharedPref.isFirstLogin()) {
                            LogFileUtil.getInstance().log("登录NETTY：首次登陆成功请求群组-----------");
                            ChatUtil.getInstance(appContext)
                                    .requestRoleDetails(LoginUtil.getMoreRoleAllMemberIds());
                            sharedPref.markFirstLoginDone();
                            CommonReq.getInstance(appContext).sendModuleLog("14");
                        }

                        // The response content is read as UTF-8 JSON, and its FastDFSUrl value
                        // becomes the file server address stored by URLConnect.
                        JSONObject object = JSON.parseObject(response.getResponseContent().toStringUtf8());
                        URLConnect.setNewFileUrl(appContext, object.getString("FastDFSUrl"));
                        //登录成功更新状态
                        VWeChatApplication.getInstance().setState(1);
                        // When isPackageSign is false the role list is always synced. With that
                        // signature, it is synced only if the cache holds a non-empty value under
                        // the current user name plus 2.0.0first.
                        if (!(VWeChatApplication.getInstance().isPackageSign(appContext)) ||
                                !StringUtils.isEmpty(ACache.get(appContext).getAsString(LoginUtil.getCurrentUserName() + "2.0.0first"))) {
                            //登录成功后根据角色id同步信息
                            ChatUtil.getInstance(appContext)
                                    .requestRoleList(LoginUtil.getMoreRoleAllMemberIds());
                        }
                        // Broadcast type 15 is sent after the state update, so receivers already
                        // see state 1.
                        LoginUtil.sendV2BroadcastType15();
                    } else if (response.getResponseCode() == -1001) {
                        LoginUtil.sendV2BroadcastType14(appContext);
                        LogFileUtil.getInstance().log("登录NETTY：登录失败—— -1001");
                        LogFileUtil.getInstance().logError();
                        VWeChatApplication.getInstance().setState(1);
                        // Disconnects only after the failure broadcast and the state reset.
                        ChatConnection.getInstance().onDisconnected(appContext);    // 登录失败后断开连接

                    } else if (response.getResponseCode() == -1002) {
                        LoginUtil.sendV2BroadcastType14(appContext);
                        LogFileUtil.getInstance().log("登录NETTY：登录失败—— -1002");
                        LogFileUtil.getInstance().logError();
                        VWeChatApplication.getInstance().setState(1);
                        ChatConnection.getInstance().onDisconnected(appContext);    // 登录失败后断开连接

                    } else if (response.getResponseCode() == -1003) { //被踢下线
                        LoginUtil.sendV2BroadcastType14(appContext);
                        LogFileUtil.getInstance().log("登录NETTY：登录失败—— -1003被T下线");
                        VWeChatApplication.getInstance().setState(1);
                        ChatConnection.getInstance().onDisconnected(appContext);    // 登录失败后断开连接
                        // Only the -1003 branch also logs the user out with a tip, and unlike the
                        // other two failure branches it does not call logError.
                        LoginUtil.logoutWithTip();
                    }
                } else {
                    ctx.fireChannelRead(packet);
                }
                break;
            }
        }
    }
}
