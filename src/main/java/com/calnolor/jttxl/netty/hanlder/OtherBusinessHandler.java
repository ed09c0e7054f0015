/*
 * Handles inbound Netty packets for business pushes: announcements, mobile tasks, meetings and a
 * business push channel with several types. channelRead casts each message to Packet and passes it
 * to dispatchPacket, which parses the protobuf body by head, updates the per-role chat list
 * through MessageManager, replies with ChatUtil.sendResponse and sends broadcasts and notices.
 * Packets with any other head are passed on to the next handler. The three save methods follow one
 * pattern: look up a chat list row by type and role id, insert a new row or update the existing
 * one, then call updateWorkNotice and a notice helper. The local logout work runs on its own
 * thread.
 */
package com.calnolor.jttxl.netty.hanlder;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.protobuf.InvalidProtocolBufferException;
import com.rennodor.anhui.huiyilibrary.model.CommonUtil;
import com.rennodor.anhui.huiyilibrary.model.tool.BusinessHttp;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.managecompany.model.impl.HeadNameModel;
import com.calnolor.jttxl.model.CallVoipRecordModel;
import com.calnolor.jttxl.netty.VWTProtocol.AnnounceAction;
import com.calnolor.jttxl.netty.VWTProtocol.BuinessPushAction;
import com.calnolor.jttxl.netty.VWTProtocol.ImMeetingAction;
import com.calnolor.jttxl.netty.VWTProtocol.ImMissionAction;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.bean.BusinessModel;
import com.calnolor.jttxl.netty.bean.MeetingMsgAction;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.connection.OtherBushConnection4pushapp;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.netty.util.ChatUtil;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.netty.util.LogFileUtil;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.workCircle.util.WorkSharedPreferences;
import com.calnolor.jttxl.ui.im.workplatform.model.AppPushData;
import com.calnolor.jttxl.util.SPUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

import org.json.JSONException;

/**
 * Inbound handler in a Netty pipeline: it consumes the packets it recognizes and forwards the rest
 * with fireChannelRead, so handlers after it only see other heads.
 */
public class OtherBusinessHandler extends ChannelInboundHandlerAdapter {
    /**
     * Android context used for broadcasts, database lookups, preferences and starting activities
     * throughout the handler.
     */
    Context context;
    /**
     * Cache built from ACache.get(context) at construction; in this handler it only stores the
     * latest meeting summary per role in saveMeetingChat.
     */
    ACache cache;

    /**
     * The context is stored first and then used to obtain the cache, so both fields are set before
     * any packet arrives.
     */
    public OtherBusinessHandler(Context context) {
        super();
        this.context = context;
        cache = ACache.get(context);
    }

    /**
     * Assumes every message reaching this handler is already a decoded Packet; the cast throws
     * ClassCastException otherwise. A body that fails protobuf parsing is only printed, so that
     * packet is neither answered nor forwarded.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        Packet packet = (Packet) msg;
        try {
            dispatchPacket(ctx, packet);
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes by message type first, then by head. REQUEST packets with the four known heads are
     * parsed and handled here. RESPONSE packets with those heads are swallowed with no action. Any
     * other head in either branch is forwarded via ctx.fireChannelRead, and message types other
     * than REQUEST and RESPONSE are dropped without forwarding.
     */
    public void dispatchPacket(ChannelHandlerContext ctx, Packet packet) throws InvalidProtocolBufferException {
        Packet.Head head = packet.getHead();
        switch (packet.getMessageType()) {
            case REQUEST: {
                // 请求
                if (head.equals(Head.AnnounceAction)) {
                    AnnounceAction requestBody = AnnounceAction.parseFrom(packet.getBody());
                    // For announcement, mission and meeting requests the chat row is saved before
                    // the response is sent, so an exception while saving propagates before the
                    // server is acknowledged.
                    saveAnnounceChat(requestBody, requestBody.getToRoleId());//保存会话数据
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                } else if (head.equals(Head.ImMissionAction)) {
                    ImMissionAction requestBody = ImMissionAction.parseFrom(packet.getBody());
                    saveMissionChat(requestBody, requestBody.getToRoleId());//保存会话数据
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                } else if (head.equals(Head.ImMeetingAction)) {//会议
                    ImMeetingAction requestBody = ImMeetingAction.parseFrom(packet.getBody());
                    saveMeetingChat(requestBody, requestBody.getToRoleId());//保存会话数据
                    ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                } else if (head.equals(Head.BuinessPushAction)) {
                    BuinessPushAction requestBody = BuinessPushAction.parseFrom(packet.getBody());
                    // The push type selects the action; a type outside 1 to 9 matches no case, and
                    // the packet is then neither answered nor forwarded.
                    switch (requestBody.getType()) {
                        case 1:// 部门加入
                            // Case 1 parses the JSON content into BusinessModel with fastjson and
                            // records the department welcome before replying.
                            BusinessModel model = JSON.parseObject(requestBody.getContent(),
                                    BusinessModel.class);
                            handleDeptJoin(model);
                            // 回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                            break;
                        case 2:// 会议决议推送
                            // 回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                            // Case 2 replies first. It then sends the resolution content to
                            // com.calnolor.jttxl.V1 receivers inside this app package,
                            // Base64-encoded from the default-charset bytes, together with the
                            // target role id, and shows a notice.
                            Intent intent = new Intent("com.calnolor.jttxl.V1");
                            intent.setPackage(context.getPackageName());
                            intent.putExtra("type", 1006);
                            intent.putExtra("content", Base64.encode(requestBody.getContent().getBytes(), 2));
                            intent.putExtra("toUserID", requestBody.getToRoleId());
                            context.sendBroadcast(intent);
                            // 消息提示
                            showNotice("收到新的信息", "您有新的会议决策信息，请查看", requestBody.getToRoleId());
                            break;
                        case 3:// 企业认证成功推送
                            // 回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());
                            // 登出
                            LoginUtil.logoutWithTip(new String[]{"no"});
                            Log.e("测试会话保留:OtherBusinesHdr", getClass().toString());
                            // The login screen is started from a non-activity context, so
                            // FLAG_ACTIVITY_NEW_TASK is needed; CLEAR_TASK removes the old task's
                            // activities. The app name inside the tip text is read from string
                            // resources.
                            Intent backgroundintent = new Intent(context, LoginActivity.class);
                            backgroundintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            backgroundintent.putExtra("isTiShi", "您已成功认证，成为" +
                                    VWeChatApplication.getInstance().getResources().getString(R.string.app_name)
                                    + "正式企业用户，重新登录后可使用更多功能。");
                            context.startActivity(backgroundintent);// 启动登录界面
                            // The process is killed right after the login activity is requested,
                            // so the break below is never reached on this path.
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        case 4: {// 通讯录库数量推送
                            JSONObject content = JSON.parseObject(requestBody.getContent());
                            //回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());


                            // Case 4 stores the pushed count as a string in preferences under
                            // corpId plus a fixed suffix: for corpId "c1" and count "30", the key
                            // is "c1weixinservicegradleforfor" and the value is "30".
                            SPUtils.put(VWeChatApplication.getInstance(),content.getString("corpId")
                                    + "weixinservicegradleforfor", content.getString("count"));

                            LogFileUtil.getInstance().logAddressRead("查询通讯录库: 推送结果 corpId: " + content.getString
                                    ("corpId") + "  count: " + content.getString("count"));

                        }

                        break;
                        case 5: {//推送登出

                            // 回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());

                            // Case 5 issues the reply before logout starts its background
                            // teardown, which includes logging out ChatConnection.
                            logout();

                        }

                        break;
                        case 6: {//公共APP推送


                            try {
                                SPUtils.getString3(context, LoginUtil.getCurrentUserName() + "public_app_push");
                            } catch (Exception e) {

                            }

                            //回复response
                            ChatUtil.getInstance(context).sendResponse(ctx, packet, requestBody.getRequestId());

                            String content = requestBody.getContent();


                            // Case 6 converts the JSON content to AppPushData with Gson and queues
                            // it on the shared OtherBushConnection4pushapp instance. It then
                            // broadcasts the raw content, the whole packet and the request id to
                            // workbench_app_push receivers in this package.
                            AppPushData appPushData = new Gson().fromJson(content, AppPushData.class);

                            OtherBushConnection4pushapp.instance.addPushData(appPushData);


                            Intent intent4Activiry = new Intent("workbench_app_push");
                            intent4Activiry.setPackage(context.getPackageName());
                            intent4Activiry.putExtra("content", content);
                            intent4Activiry.putExtra("packet", packet);
                            intent4Activiry.putExtra("requestId", requestBody.getRequestId());
                            context.sendBroadcast(intent4Activiry);

                        }

                        break;
                        case 7: {
                            // Case 7 triggers UpdateTaskPresenter.update with a null argument;
                            // cases 7, 8 and 9 send no response.
                            UpdateTaskPresenter.getInstance().update(null);
                        }

                        break;
                        case 8: {
                            // Case 8 only acts when the push targets the logged-in member; an
                            // empty toRoleId or another member's id is ignored.
                            if (StringUtils.isNotEmpty(requestBody.getToRoleId()) && requestBody.getToRoleId().equals(LoginUtil
                                    .getCurrentMemberId())) {
                                LoginUtil.logoutWithTip(new String[]{"您的权限已被收回,请联系管理员", "true"});
                            }

                        }
                        break;
                        case 9: {//加入会议

                            String content = requestBody.getContent();
                            // Case 9 passes the JSON content to handleMeetingInvite, which opens
                            // the meeting screen.
                            handleMeetingInvite(content);
                        }

                        break;
                    }
                }
                else {
                    // Request heads not handled here go further down the pipeline so a later
                    // handler can process them.
                    ctx.fireChannelRead(packet);
                }
            }
            break;
            case RESPONSE: {
                // 响应
                if (head.equals(Head.AnnounceAction)) {
                } else if (head.equals(Head.ImMissionAction)) {
                } else if (head.equals(Head.ImMeetingAction)) {
                } else if (head.equals(Head.BuinessPushAction)) {
                }
                else {
                    ctx.fireChannelRead(packet);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Needs meetingId, mgrPwd and moderatorId in the JSON; a missing key or malformed JSON throws
     * JSONException, which is printed, and no meeting screen opens. The moderator flag passed on
     * is true only when moderatorId equals the current member id.
     */
    private void handleMeetingInvite(String content) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(content);
            String meetingId = jsonObject.getString("meetingId");
            String mgrPwd = jsonObject.getString("mgrPwd");
            String moderatorId = jsonObject.getString("moderatorId");

            // The current member id, phone number and user name are copied into CommonUtil's
            // static fields before toMeetingActivity is called, so they reflect the logged-in user
            // at that moment.
            CommonUtil.curMemberId = LoginUtil.getCurrentMemberId();
            CommonUtil.curUserPhoneNum = LoginUtil.getCurrentUserName();
            CommonUtil.curUserName = LoginUtil.getCurrentVwtUsername();

            // The foreground state is computed once and passed unchanged to whichever
            // toMeetingActivity call runs.
            boolean isAppOnForeground = VWeChatApplication.isForegroundProcess(VWeChatApplication.getInstance());
            if (moderatorId.equals(LoginUtil.getCurrentMemberId())) {
                BusinessHttp.getInstance().toMeetingActivity(context, meetingId, mgrPwd, true, isAppOnForeground);
            } else {
                BusinessHttp.getInstance().toMeetingActivity(context, meetingId, mgrPwd, false, isAppOnForeground);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full local sign-out on a new thread, so the channel callback returns at once; the
     * steps below finish later and are not synchronized with the caller.
     */
    private void logout() {
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // 清除单位通讯录
                        WeixinService mWeixinService = new WeixinService();
                        // An empty exclusion array is passed, so deleteCorpsExcept is asked to
                        // keep no company.
                        mWeixinService.deleteCorpsExcept(new String[]{});
                        ACache.get(context).put("start", "false");
                        // bombAcc accumulates user names by plain concatenation: stored "u1" plus
                        // current "u2" becomes "u1u2". With no stored value, the current user name
                        // alone is written.
                        String bombAcc = ACache.getDefault().getAsString("bombAcc");
                        if (bombAcc != null) {
                            bombAcc += LoginUtil.getUserName(context);
                        } else {
                            bombAcc = LoginUtil.getUserName(context);
                        }
                        ACache.get(context).put("bombAcc",
                                bombAcc);

                        // The login cache handle is taken before the broadcast and then emptied by
                        // clearLoginCache.
                        ACache mACache = ACache.getLoginCache();

                        // 隐藏小红点，清除用户登录信息
                        Intent intent = new Intent("com.calnolor.jttxl.V1");
                        intent.putExtra("type", android.R.attr.type);
                        intent.putExtra("showTiShi", false);
                        context.sendBroadcast(intent);

                        LoginUtil.clearLoginCache(mACache);// cache清空
                        LoginUtil.clearUserAvatar();
                        VWeChatApplication.getInstance().setPendingScheme("");
                        VWeChatApplication.getInstance().closeDatabase();

                        // 清空部门缓存
                        HeadNameModel.getInstance().clearCache();

                        // 停止重连
                        ConnUtil.stopReConnectTask(context);

                        // The reconnect task has already been stopped when the connection logs out
                        // and the connected flag is set false; the activities are finished only
                        // after all caches and records are cleared.
                        ChatConnection.getInstance().logout(context);
                        VWeChatApplication.getInstance().setConnected(false);
                        CallVoipRecordModel.getInstance().clearRecords();
                        LoginUtil.clearHasNewTaskFlag();
                        LoginUtil.clearAllSessionCaches();
                        //清空activity
                        ActivityManager.finishAll();
                    }
                }).start();

    }

    /**
     * Inserts or updates the department chat row (isType "8") for the role. A missing row is
     * created with list id "-1005" plus the role id, so role "42" gives "-100542". An existing row
     * only gets its welcome text, sender, time, login number and undeleted flag refreshed.
     */
    private void handleDeptJoin(BusinessModel businessModel) {
        // 保存用户会话列表信息
        MessageManager saveManager = MessageManager
                .getInstance(context.getApplicationContext());
        ChatListInfo chatInfo = saveManager.getChatListInfoByType("8",
                businessModel.getRoleId());

        if (chatInfo == null) {
            ChatListInfo chatListInfo = new ChatListInfo();
            chatListInfo.setListID("-1005" + businessModel.getRoleId()); // 列表id
            chatListInfo.setSenderId(businessModel.getDeptId()); // 名称
            chatListInfo.setSenderName(businessModel.getDeptName()); // 发送者姓名
            chatListInfo.setLoginNum(businessModel.getRoleId());// 登陆号码
            chatListInfo.setType("1");
            chatListInfo.setReserve1(""); // 群会话信息：群成员
            chatListInfo.setLoginNum(businessModel.getRoleId()); // 获取当前登陆者号码
            chatListInfo.setIsDel("false");
            chatListInfo.setReserve2(businessModel.getDeptName());
            chatListInfo.setReserve3(businessModel.getDeptName());

            chatListInfo.setIsType("8");
            chatListInfo.setIsRead("0");
            chatListInfo.setLastContent("欢迎加入本部门");
            chatListInfo.setLastSenderId(businessModel.getDeptId());
            chatListInfo.setLastSenderName(businessModel.getDeptName());
            chatListInfo.setLastTime(businessModel.getServerTime());
            saveManager.saveChatListInfo(chatListInfo);
        } else {
            chatInfo.setLastContent("欢迎加入本部门");
            chatInfo.setLastSenderId(businessModel.getDeptId());
            chatInfo.setLastSenderName(businessModel.getDeptName());
            chatInfo.setLoginNum(businessModel.getRoleId());// 登陆号码
            chatInfo.setLastTime(businessModel.getServerTime());
            chatInfo.setIsDel("false");
            saveManager.updateListInfoOnReceive(chatInfo);
        }

        // Index 8 matches none of the 2, 3 or 5 branches in updateWorkNotice, so only its shared
        // tail runs: the tab, workbench and unread broadcasts, and only for the current member.
        updateWorkNotice(context, 8, businessModel.getRoleId());
        showNotice(businessModel.getDeptName(), "欢迎加入本部门", businessModel.getRoleId());
    }

    // 保存公告消息到会话列表
    private void saveAnnounceChat(AnnounceAction msg, String roleId) {
        // Inserts or updates the announcement row (isType "5", list id "-1004" plus roleId). The
        // send date becomes the row time, and the title is Base64-decoded through LoginUtil before
        // use.
        String createTime = msg.getSendDate();
        String title = LoginUtil.decodeBase64Param(msg
                .getTitle());
        String listID = "-1004" + roleId;
        MessageManager saveManager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo chatInfo = saveManager.getChatListInfoByType("5", roleId); // 我的公告
        String lastContent = "";
        // Type 1 gives "新公告：" plus the title and type 2 gives "更新公告：" plus the title. Any other
        // type leaves lastContent empty, but the row is still saved and the notice still shown.
        if (msg.getType() == 1) {
            lastContent = "新公告：" + title;
        } else if (msg.getType() == 2) {
            lastContent = "更新公告：" + title;
        }
        if (chatInfo == null) {
            ChatListInfo chatListInfo = new ChatListInfo();
            chatListInfo.setListID(listID); // 列表id
            chatListInfo.setSenderId("我的公告"); // 名称
            chatListInfo.setSenderName("我的公告"); // 发送者姓名
            chatListInfo.setLoginNum(roleId);// 登陆号码
            chatListInfo.setType("1");
            chatListInfo.setReserve1(""); // 群会话信息：群成员
            chatListInfo.setLoginNum(roleId); // 获取当前登陆者号码
            chatListInfo.setIsDel("false");
            chatListInfo.setReserve2("我的公告");
            chatListInfo.setReserve3("我的公告");

            // 公告类型消息
            chatListInfo.setIsType("5");
            chatListInfo.setIsRead("0");
            chatListInfo.setLastContent(lastContent);
            // Announcements have no sender, so the last sender id and name are empty strings in
            // both the insert and the update.
            chatListInfo.setLastSenderId("");
            chatListInfo.setLastSenderName("");
            chatListInfo.setLastTime(createTime);
            saveManager.saveChatListInfo(chatListInfo);
        } else {
            chatInfo.setLastContent(lastContent);
            chatInfo.setLastSenderId("");
            chatInfo.setLastSenderName("");
            chatInfo.setLoginNum(roleId);// 登陆号码
            chatInfo.setLastTime(createTime);
            chatInfo.setIsDel("false");
            saveManager.updateListInfoOnReceive(chatInfo);
        }

        // 处理小红点问题
        updateWorkNotice(context, 5, roleId);
        // The notice title is the fixed announcement label and its body is lastContent.
        showNotice("我的公告", lastContent, roleId);
    }

    // 消息为手机任务
    private void saveMissionChat(ImMissionAction msg, String roleId) {
        // Inserts or updates the task row (isType "2", list id "-1001" plus roleId). Type 1 means
        // new, 2 means modified, and any other value is treated as cancelled. The sender name is
        // prefixed, so sender "S" with type 2 gives "S:修改了任务信息".
        String createTime = msg.getSendDate();
        String sender = msg.getFromUsername();
        String listID = "-1001" + roleId;


        MessageManager saveManager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo chatInfo = saveManager.getChatListInfoByType("2", roleId); // 我的任务

        String lastContent = "";
        if (msg.getType() == 1) {
            lastContent = ":发布新的任务";
        } else if (msg.getType() == 2) {
            lastContent = ":修改了任务信息";
        } else {
            lastContent = ":取消了任务信息";
        }

        if (chatInfo != null) {
            // 有数据。就更新之后插入新数据
            chatInfo.setLastContent(sender + lastContent);
            chatInfo.setLastSenderId(sender);
            chatInfo.setLastSenderName(sender);
            chatInfo.setLastTime(createTime);
            chatInfo.setIsDel("false");
            chatInfo.setLoginNum(roleId);
            saveManager.updateListInfoOnReceive(chatInfo);
        } else {
            // 没有数据，就插入一条新数据
            ChatListInfo chatListInfo = new ChatListInfo();
            chatListInfo.setListID(listID); // 列表id
            chatListInfo.setSenderId("我的任务"); // 名称
            chatListInfo.setSenderName("我的任务"); // 发送者姓名
            chatListInfo.setLoginNum(roleId);// 登陆号码
            chatListInfo.setType("1");
            // Only a newly created row stores the sender in reserve1; an update leaves reserve1 as
            // it was.
            chatListInfo.setReserve1(sender);
            chatListInfo.setIsDel("false");
            chatListInfo.setLoginNum(roleId); // 获取当前登陆者号码
            chatListInfo.setReserve2("我的任务");
            chatListInfo.setReserve3("我的任务");
            // 手机任务
            chatListInfo.setIsType("2");
            chatListInfo.setIsRead("0");
            chatListInfo.setLastContent(sender + lastContent);
            chatListInfo.setLastSenderId(sender);
            chatListInfo.setLastSenderName(sender);
            chatListInfo.setLastTime(createTime);
            saveManager.saveChatListInfo(chatListInfo);
        }

        // 处理小红点问题
        updateWorkNotice(context, 2, roleId);
        // Uses the generic new-message notice rather than lastContent.
        showNewMessageNotice("新的任务消息", roleId);

    }

    // 消息为手机会议
    private void saveMeetingChat(ImMeetingAction msg, String roleId) {
        // Builds a summary from the meeting type and notifies the meeting list for some types. It
        // then inserts or updates the meeting row (isType "3", list id "-1002" plus roleId).
        String createTime = msg.getSendDate();
        Log.e("sendData", "sfagf");
        String title = msg.getTitle();
        String sender = msg.getFromUsername();
        String users = msg.getUsers();

        // msgId is converted to a String so it can go into the list broadcasts below as the
        // meetingId extra.
        String meetingId = "" + msg.getMsgId();
        String lastContent = "";

        if (msg.getType() == 1) {
            lastContent = ":'" + title + "'会议被创建!";
        } else if (msg.getType() == 2) {
            lastContent = ":'" + title + "'会议已调整，请查询！";
            // 更新我的会议列表
            Intent it = new Intent("NEW_MEETING_BROADCAST");
            // Types 2, 4 and 7 each send NEW_MEETING_BROADCAST with the meeting id and a list
            // action of 3, 2 and 1 respectively.
            it.putExtra("type", 3);
            it.putExtra("meetingId", meetingId);
            context.sendBroadcast(it);
        } else if (msg.getType() == 3) {
            lastContent = ":您已加入'" + title + "'会议！";
        } else if (msg.getType() == 4) {
            lastContent = ":您已被移除出'" + title + "'会议！";
            // 更新我的会议列表
            Intent it = new Intent("NEW_MEETING_BROADCAST");
            it.putExtra("type", 2);
            it.putExtra("meetingId", meetingId);
            context.sendBroadcast(it);
        } else if (msg.getType() == 5) {
            lastContent = ":'" + title + "'会议即将开始请签到！";
        } else if (msg.getType() == 6) {
            // Type 6 has no leading colon, so the sender name runs straight into the text.
            lastContent = "已在'" + title + "'会议签到！";
        } else if (msg.getType() == 7) {
            lastContent = ":'" + title + "'会议已被取消！";
            // 更新我的会议列表
            Intent it = new Intent("NEW_MEETING_BROADCAST");
            it.putExtra("type", 1);
            it.putExtra("meetingId", meetingId);
            context.sendBroadcast(it);
        } else if (msg.getType() == 8) {// 会议信息
            // Type 8 carries JSON meeting content, parsed into MeetingMsgAction and handed to
            // onMeetingMessage; the return skips the chat row, the red dot and the notice. Types
            // above 8 or below 1 keep an empty lastContent but are saved like the others.
            MeetingMsgAction meetingMsgAction = JSON.parseObject(msg.getContent(),
                    MeetingMsgAction.class);
            onMeetingMessage(meetingMsgAction, roleId);
            return;
        }

        MessageManager saveManager = MessageManager.getInstance(context.getApplicationContext());
        ChatListInfo chatInfo = saveManager.getChatListInfoByType("3", roleId);

        if (chatInfo != null) {
            // 有数据。就更新之后插入新数据
            chatInfo.setLastContent(sender + lastContent);
            chatInfo.setLastSenderId(sender);
            chatInfo.setLastSenderName(sender);
            chatInfo.setLastTime(createTime);
            chatInfo.setLoginNum(roleId);
            chatInfo.setIsDel("false");
            saveManager.updateListInfoOnReceive(chatInfo);
        } else {
            // 没有数据，就插入一条新数据
            ChatListInfo chatListInfo = new ChatListInfo();
            chatListInfo.setListID("-1002" + roleId); // 列表id
            chatListInfo.setSenderId("我的会议"); // 名称
            chatListInfo.setSenderName("我的会议"); // 发送者姓名
            chatListInfo.setLoginNum(roleId);// 登陆号码
            chatListInfo.setType("1");
            chatListInfo.setReserve1(users); // 群会话信息：群成员
            chatListInfo.setLoginNum(roleId); // 获取当前登陆者号码
            chatListInfo.setIsDel("false");
            chatListInfo.setReserve2("我的会议");
            chatListInfo.setReserve3("我的会议");

            // 手机会议
            chatListInfo.setIsType("3");
            chatListInfo.setIsRead("0");
            chatListInfo.setLastContent(sender + lastContent);
            chatListInfo.setLastSenderId(sender);
            chatListInfo.setLastSenderName(sender);
            chatListInfo.setLastTime(createTime);
            saveManager.saveChatListInfo(chatListInfo);
            // The summary is cached under Constant.meetingPrefix plus roleId only when a new row
            // is created; updating an existing row does not refresh it.
            cache.put(Constant.meetingPrefix+roleId, sender
                    + lastContent);
        }

        // 处理小红点问题
        updateWorkNotice(context, 3, roleId);
        // The meeting path reuses the same notice text as the task path.
        showNewMessageNotice("新的任务消息", roleId);
    }

    /**
     * 针对会议相关的消息
     */
    public void onMeetingMessage(MeetingMsgAction meetingMsgAction, String roleId) {

    }

    /**
     * Shows a notice with a fixed title and the app icon. ClassNotFoundException from
     * showNotification is caught and printed here, so callers need not handle it.
     */
    private static void showNewMessageNotice(String content, String toUserPhoneOrId) {
        // 显示消息标记提示
        try {
            showNotification(R.drawable.icon_v, "收到新的信息", content,
                    toUserPhoneOrId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as showNewMessageNotice, but the title comes from the caller.
     */
    private static void showNotice(String title, String content, String toUserPhone) {
        // 显示消息标记提示
        try {
            showNotification(R.drawable.icon_v, title, content, toUserPhone);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Declares the checked ClassNotFoundException, which is why both helpers above wrap their
     * calls to it.
     */
    public static void showNotification(int icon, String title, String content, String toUserPhoneOrId)
            throws ClassNotFoundException {
    }

    /**
     * Maps index 2, 3 and 5 to work tags 1002, 1003 and 1004. It stores that tag as shown for the
     * role in WorkSharedPreferences whether or not the role is the logged-in member, but
     * broadcasts com.calnolor.jttxl.workCircleWarn only for the current member. roleId must be
     * non-null because equals is called on it.
     */
    void updateWorkNotice(Context ctx, int index, String roleId) {// 工作圈消息提示
        WorkSharedPreferences ws = new WorkSharedPreferences(ctx);
        Intent in = new Intent("com.calnolor.jttxl.workCircleWarn");
        if (index == 2) {
            ws.setShowTag(roleId, true,
                    1002);
            in.putExtra("WORK_TYPE",
                    1002);
            in.putExtra("IS_SHOW", true);
            if (roleId.equals(LoginUtil
                    .getMemberId(context))) {
                ctx.sendBroadcast(in);
                // 业务小红点
                Intent bintent = new Intent("com.calnolor.jttxl.V1");
                // Tasks (index 2) and announcements (index 5) also send a V1 broadcast with type 1
                // and nums 1; meetings (index 3) do not.
                bintent.putExtra("type", 1);
                bintent.putExtra("nums", 1);
                ctx.sendBroadcast(bintent);
            }
        } else if (index == 3) {
            ws.setShowTag(roleId, true,
                    1003);
            in.putExtra("WORK_TYPE",
                    1003);
            in.putExtra("IS_SHOW", true);
            if (roleId.equals(LoginUtil
                    .getMemberId(context))) {
                ctx.sendBroadcast(in);
            }
        } else if (index == 5) {
            ws.setShowTag(roleId, true,
                    1004);
            in.putExtra("WORK_TYPE",
                    1004);
            in.putExtra("IS_SHOW", true);
            if (roleId.equals(LoginUtil.getMemberId(context))) {
                ctx.sendBroadcast(in);
                // 业务小红点
                Intent bintent = new Intent("com.calnolor.jttxl.V1");
                bintent.putExtra("type", 1);
                bintent.putExtra("nums", 1);
                ctx.sendBroadcast(bintent);
            }
        }

        // Whatever the index, the current member also gets V2 with type 1, V3 with type 5 and the
        // unread-state broadcast. For another role, only the tag written above, if any, changes.
        if (roleId.equals(LoginUtil.getMemberId(context))) {

            Intent mTab2Intent = new Intent("com.calnolor.jttxl.V2");
            mTab2Intent.putExtra("type", 1);
            context.sendBroadcast(mTab2Intent);

            Intent workbenchPushIntent = new Intent("com.calnolor.jttxl.V3");
            workbenchPushIntent.putExtra("type", 5);
            context.sendBroadcast(workbenchPushIntent);


            sendHasNewBroadcast(ctx, ws, roleId);
        }
    }

    /**
     * Sends V1 with type 21 and isHasNew taken from ws.hasUnread for the role tag, so receivers
     * get both the true and the false state and can clear the dot.
     */
    private static void sendHasNewBroadcast(Context mContext, WorkSharedPreferences ws, String tag) {
        // 红点
        Intent bintent1 = new Intent("com.calnolor.jttxl.V1");
        bintent1.putExtra("type", 21);
        if (ws.hasUnread(tag))
            bintent1.putExtra("isHasNew", true);
        else
            bintent1.putExtra("isHasNew", false);
        mContext.sendBroadcast(bintent1);
    }

}
