package com.calnolor.jttxl.netty.hanlder;

import android.content.Intent;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.Head;
import com.calnolor.jttxl.netty.VWTProtocol.Packet.MessageType;
import com.calnolor.jttxl.netty.bean.LoginParam;
import com.calnolor.jttxl.ui.common.ChatOp;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.util.URLConnect;
import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import io.netty.channel.embedded.EmbeddedChannel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Packets from the chat server through the handlers that BuildConnectionService puts on the
 * connection, in its order (the idle timer left out): what gets stored and what goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPipelineTest {

    private static final String ME = ImTestSupport.MEMBER_ID;
    private VWeChatApplication app;
    private EmbeddedChannel channel;
    private MessageManager mm;

    @Before
    public void setUp() {
        // Each test starts from the chat state ImTestSupport.freshChatState leaves, so the
        // single-row and single-message counts below start from it.
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        app = VWeChatApplication.getInstance();
        mm = MessageManager.getInstance(app);
        LoginParam param = new LoginParam();
        param.setCtx(app);
        param.setUserName(ImTestSupport.PHONE);
        param.setToken("tok-1");
        param.setRoleIds(ME);
        param.setLoginButton(true);
        // Handler order follows BuildConnectionService's pipeline. EmbeddedChannel activates the
        // channel while it is built, so LoginHandler's login request is already queued outbound
        // here; nextReply skips it for that reason.
        channel = new EmbeddedChannel(new ExceptionHandler(app), new HeartBeatHandler(), new LoginHandler(param),
                new MsgInfoHandler(app), new GroupInfoHandler(app), new ServiceNoHandler(app),
                new OtherActionHandler(app), new AddressAboutHandler(), new WorkCirclHandler(app),
                new OtherBusinessHandler(app));
    }

    /**
     * The body is the inner message's serialized bytes; the head says which type the receiving
     * handler parses it as.
     */
    private static Packet packet(MessageType type, Head head, MessageLite body) {
        return Packet.newBuilder().setMessageType(type).setHead(head).setBody(body.toByteString()).build();
    }

    /**
     * Only Packet.Head tells a login answer from a chat answer. The responseContent is UTF-8 text,
     * JSON for a login.
     */
    private static Packet response(Head head, String requestId, int code, String content) {
        return packet(MessageType.RESPONSE, head, VWTProtocol.Response.newBuilder().setRequestId(requestId)
                .setResponseCode(code).setResponseContent(ByteString.copyFromUtf8(content)).build());
    }

    /** Outbound packets after the login request, which goes out as soon as the channel is up. */
    private Packet nextReply() {
        // Skips every LOGIN packet still queued, so a test need not read the login first. Returns
        // null once the outbound queue is empty.
        Packet p;
        do {
            p = channel.readOutbound();
        } while (p != null && p.getHead() == Head.LOGIN);
        return p;
    }

    /**
     * The requestId is derived from the uuid ("u1" gives "req-u1"), so each ack body can be
     * matched to its message. Sender and receiver times are fixed.
     */
    private static VWTProtocol.ImMessage.Builder chat(String uuid, String from, String text) {
        return VWTProtocol.ImMessage.newBuilder().setRequestId("req-" + uuid).setMsgUUID(uuid).setType(1)
                .setFrom(from).setTo(ME).setUserName("张三").setTargetType(1).setContent(text)
                .setTime(1000).setServerTime(2000);
    }

    /**
     * An intent without a "type" extra reads as 0, so it never counts toward the nonzero types
     * asked for here.
     */
    private int v2Broadcasts(int type) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.calnolor.jttxl.V2".equals(i.getAction()) && i.getIntExtra("type", 0) == type) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void loginGoesOutOnConnectAndTheServersAnswerIsApplied() throws Exception {
        // The first outbound packet is the login, sent on activation before anything was written
        // inbound.
        Packet login = channel.readOutbound();
        assertEquals(Head.LOGIN, login.getHead());
        VWTProtocol.Login body = VWTProtocol.Login.parseFrom(login.getBody());
        assertEquals(ImTestSupport.PHONE, body.getLoginName());
        assertEquals("tok-1", body.getToken());
        assertEquals(ME, body.getRoleIds());

        // The answer echoes the login's own requestId with code 0. Its JSON sets the file server
        // URL checked below.
        channel.writeInbound(response(Head.LOGIN, body.getRequestId(), 0, "{\"FastDFSUrl\":\"http://127.0.0.1:1/fs/\"}"));
        assertEquals(1, app.getState());
        assertEquals("http://127.0.0.1:1/fs/", URLConnect.getNewFileUrl());
        assertEquals(1, v2Broadcasts(15));

        // a refused login tells the Messages tab that the connection is down
        channel.writeInbound(response(Head.LOGIN, "r2", -1001, ""));
        assertEquals(1, app.getState());
        assertEquals(1, v2Broadcasts(14));
    }

    @Test
    public void aChatMessageIsStoredOnceAndAcknowledgedEachTime() throws Exception {
        // The same packet object is written twice, so the resend carries the same msgUUID and
        // requestId.
        Packet in = packet(MessageType.REQUEST, Head.ImMessage, chat("u1", "300", "你好").build());
        channel.writeInbound(in);
        Packet ack = nextReply();
        assertEquals(MessageType.RESPONSE, ack.getMessageType());
        assertEquals(Head.ImMessage, ack.getHead());
        assertEquals("req-u1", ack.getBody().toStringUtf8());

        // A one-to-one chat is listed under "s" plus the sender id: from "300" gives "s300".
        ChatListInfo row = mm.getChatListInfo("s300", ME);
        assertEquals("张三", row.getSenderName());
        assertEquals("1", row.getType());
        List<ChatEntity> msgs = mm.getChatList("s300", ME);
        assertEquals(1, msgs.size());
        assertEquals("你好", msgs.get(0).getContent());
        assertEquals(1, mm.countUnreadListIds("s300", ME));

        // the server resends what it had no answer for: answered again, stored once
        channel.writeInbound(in);
        assertEquals("req-u1", nextReply().getBody().toStringUtf8());
        assertEquals(1, mm.getChatList("s300", ME).size());
    }

    @Test
    public void groupMessagesNeedMembershipOfTheGroup() throws Exception {
        // taskMembers contains ME, so this group message is stored under the task id "77".
        String group = "{\"taskId\":77,\"taskName\":\"项目组\",\"taskMembers\":\"300," + ME + "\",\"createUserTel\":\"300\"}";
        channel.writeInbound(packet(MessageType.REQUEST, Head.ImMessage, chat("g1", "300", "开会")
                .setTargetType(2).setTaskId(77).setTo(ME).setTaskGroup(ByteString.copyFromUtf8(group)).build()));
        assertEquals("req-g1", nextReply().getBody().toStringUtf8());
        ChatListInfo row = mm.getChatListInfo("77", ME);
        assertEquals("项目组", row.getSenderName());
        assertEquals("2", row.getType());
        // In a group the last content is prefixed with the sender's name: "张三" and "开会" give
        // "张三:开会".
        assertEquals("张三:开会", mm.getListInfosWithContent(ME).get(0).getLastContent());

        // ME is not among taskMembers: the message is still acknowledged, but no row or message is
        // stored.
        String notMine = "{\"taskId\":78,\"taskName\":\"别的组\",\"taskMembers\":\"300,301\",\"createUserTel\":\"300\"}";
        channel.writeInbound(packet(MessageType.REQUEST, Head.ImMessage, chat("g2", "300", "x")
                .setTargetType(2).setTaskId(78).setTaskGroup(ByteString.copyFromUtf8(notMine)).build()));
        assertEquals("req-g2", nextReply().getBody().toStringUtf8());
        assertNull(mm.getChatListInfo("78", ME));
        assertNull(mm.findChatEntity("g2", ME));
    }

    @Test
    public void groupChangesCreateTheChatAndRemovingMeDeletesIt() throws Exception {
        channel.writeInbound(packet(MessageType.REQUEST, Head.TaskGroup, VWTProtocol.TaskGroup.newBuilder()
                .setRequestId("t1").setTaskId(90).setTaskName("新群").setTaskMembers("300," + ME)
                .setCreateUserTel("300").setTo(ME).setType(1).setServerTime(5000).build()));
        assertEquals("t1", nextReply().getBody().toStringUtf8());
        assertEquals("300," + ME, mm.getChatListInfo("90", ME).getReserve1());

        // an older copy of the group doesn't overwrite newer data
        channel.writeInbound(packet(MessageType.REQUEST, Head.TaskGroup, VWTProtocol.TaskGroup.newBuilder()
                .setRequestId("t0").setTaskId(90).setTaskName("旧名").setTaskMembers("300," + ME)
                .setTo(ME).setType(2).setServerTime(4000).build()));
        // The reply is read so the next nextReply returns the answer to t2, not to t0.
        nextReply();
        assertEquals("新群", mm.getChatListInfo("90", ME).getSenderName());

        // Type 6 with ME in operationMembers removes me: the chat row is deleted and sending is
        // switched off.
        channel.writeInbound(packet(MessageType.REQUEST, Head.TaskGroup, VWTProtocol.TaskGroup.newBuilder()
                .setRequestId("t2").setTaskId(90).setTaskName("新群").setTaskMembers("300")
                .setOperationMembers(ME).setFrom("300").setTo(ME).setType(6).setServerTime(6000).build()));
        assertEquals("t2", nextReply().getBody().toStringUtf8());
        assertNull(mm.getChatListInfo("90", ME));
        // The most recent V3 broadcast carrying canSendMsg is the one this removal sent.
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.calnolor.jttxl.V3".equals(i.getAction()) && i.hasExtra("canSendMsg")) {
                last = i;
            }
        }
        assertFalse(last.getBooleanExtra("canSendMsg", true));
    }

    @Test
    public void removingMeFromAGroupWithoutALocalChatCreatesNoChat() throws Exception {
        channel.writeInbound(packet(MessageType.REQUEST, Head.TaskGroup, VWTProtocol.TaskGroup.newBuilder()
                .setRequestId("t3").setTaskId(91).setTaskName("别的群").setTaskMembers("300")
                .setOperationMembers(ME).setFrom("300").setTo(ME).setType(6).setServerTime(6000).build()));
        assertEquals("t3", nextReply().getBody().toStringUtf8());
        assertNull(mm.getChatListInfo("91", ME));
    }

    @Test
    public void announcementsStillArriveWithTheColleagueCircleRemindersOff() throws Exception {
        // the reminder settings' colleague-circle switch, turned off
        com.calnolor.jttxl.util.SPUtils.put(app, com.calnolor.jttxl.LoginUtil.getCurrentUserName() + "colleagues_circle_box", "false");
        channel.writeInbound(packet(MessageType.REQUEST, Head.AnnounceAction, VWTProtocol.AnnounceAction.newBuilder()
                .setRequestId("an1").setType(1).setToRoleId(ME).setTitle("5pS+5YGH")
                .setSendDate("2024-05-01 09:00").build()));
        // Runs what the handler posted to the main looper before the reply and the stored row are
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals("an1", nextReply().getBody().toStringUtf8());
        // Announcements are filed under the chat row of type "5".
        assertEquals("新公告：放假", mm.getChatListInfoByType("5", ME).getLastContent());
    }

    @Test
    public void theAnswerToASentMessageReachesTheWaitingSender() {
        // A response is not answered back, so nextReply finds nothing after it.
        channel.writeInbound(response(Head.ImMessage, "sent-1", 0, "2000"));
        // Responses are kept by requestId for the sender waiting on "sent-1".
        VWTProtocol.Response r = ChatOp.getInstance(app).responses.get("sent-1");
        assertEquals(0, r.getResponseCode());
        assertNull(nextReply());
    }

    @Test
    public void serviceNumberPushesAreFiledUnderTheServiceExceptTypeFour() throws Exception {
        // The push's payload is JSON carried as a string inside the protobuf content field.
        String push = "{\"msgUUID\":\"p1\",\"serviceId\":\"sn9\",\"serviceName\":\"通知服务\",\"serviceType\":\"1\","
                + "\"msgType\":\"text\",\"mainTitle\":\"放假通知\",\"content\":\"周五放假\",\"createTime\":3000}";
        channel.writeInbound(packet(MessageType.REQUEST, Head.ServicePushAction, VWTProtocol.ServicePushAction.newBuilder()
                .setRequestId("sp1").setType(1).setToRoleId(ME).setContent(push).setServerTime(3000).build()));
        ShadowLooper.idleMainLooper();
        assertEquals("sp1", nextReply().getBody().toStringUtf8());
        ChatListInfo row = mm.getChatListInfo("sn9", ME);
        assertEquals("6", row.getIsType());
        assertEquals("通知服务", row.getSenderName());
        assertEquals("周五放假", mm.findChatEntity("p1", ME).getContent());

        // A copy with uuid "p2", service "sn10" and serviceType "4": acknowledged but filed
        // nowhere.
        String hidden = push.replace("\"p1\"", "\"p2\"").replace("sn9", "sn10").replace("\"serviceType\":\"1\"", "\"serviceType\":\"4\"");
        channel.writeInbound(packet(MessageType.REQUEST, Head.ServicePushAction, VWTProtocol.ServicePushAction.newBuilder()
                .setRequestId("sp2").setType(1).setToRoleId(ME).setContent(hidden).setServerTime(3000).build()));
        assertEquals("sp2", nextReply().getBody().toStringUtf8());
        assertNull(mm.getChatListInfo("sn10", ME));
        assertNull(mm.findChatEntity("p2", ME));
    }

    @Test
    public void aLockedPhoneIsNotifiedOfMessagesExceptFromMutedChats() {
        android.app.KeyguardManager keyguard = (android.app.KeyguardManager) app.getSystemService(android.content.Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the keyguard report a locked screen.
        shadowOf(keyguard).setInRestrictedInputMode(true);
        android.app.NotificationManager notifications =
                (android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

        // reminders all day, a choice of the do-not-disturb screen: without one, 22:00-08:00 is quiet
        com.calnolor.jttxl.netty.util.ACache.get(app).put(com.calnolor.jttxl.LoginUtil.getCurrentUserName() + "_ALLDAY_RELATIVE", "true");
        channel.writeInbound(packet(MessageType.REQUEST, Head.ImMessage, chat("n1", "300", "在吗").build()));
        // The notification is posted after a delay; 500 ms of main-looper time lets it appear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("在吗", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());

        // the chat settings' mute switch writes this key
        com.calnolor.jttxl.netty.util.ACache.get(app).put(com.calnolor.jttxl.Constant.soundPrefix + "s301", "true");
        channel.writeInbound(packet(MessageType.REQUEST, Head.ImMessage, chat("n2", "301", "开会了").build()));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertNotNull(mm.findChatEntity("n2", ME));
        // The muted message is stored, but the only notification still shows the first message's
        // text.
        android.app.Notification after = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("在吗", after.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }
}
