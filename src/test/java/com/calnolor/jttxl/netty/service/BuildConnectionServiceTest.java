package com.calnolor.jttxl.netty.service;

import android.app.Application;
import android.content.Intent;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.chatserver.ChatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat connection as the main screen starts it after a login: ConnUtil.ensureConnected starts
 * BuildConnectionService, which asks the app server (9007) for the chat server and a token, then
 * connects and logs in; messages the chat server sends land in the chat store and are answered.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildConnectionServiceTest {

    @Rule
    public AppSession session = AppSession.loggedIn();
    private ChatServer chat;
    private Application app;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        app = RuntimeEnvironment.getApplication();
        // A new chat server per test; tearDown disconnects before stopping it.
        chat = ChatServer.start();
    }

    @After
    public void tearDown() {
        ImTestSupport.disconnectChat();
        chat.stop();
    }

    @Test
    public void connectsAfterLoginAndReceivesChatMessages() {
        String me = LoginUtil.getCurrentMemberId();
        ImTestSupport.connectChat(session, chat, me);
        // "9007" is the app-server call that returns the chat server address and token.
        assertTrue(session.server.calls().contains("9007"));

        chat.sendAs(VWTProtocol.ImMessage.newBuilder().setRequestId("r-1").setMsgUUID("in-1").setType(1)
                .setFrom("m1002").setTo(me).setUserName("王芳").setTargetType(1).setContent("下午开会")
                .setTime(System.currentTimeMillis()).build(), null);
        MessageManager mm = MessageManager.getInstance(app);
        // Waits for both the stored message and exactly one ack at the server.
        session.idleUntil(() -> mm.findChatEntity("in-1", me) != null && chat.acks().size() == 1, 10000, "message stored");
        ChatEntity stored = mm.findChatEntity("in-1", me);
        assertEquals("下午开会", stored.getContent());
        // List id is "s" plus the sender: "m1002" gives "sm1002".
        assertEquals("sm1002", stored.getListId());
        assertEquals("王芳", mm.getChatListInfo("sm1002", me).getSenderName());
    }

    @Test
    public void heartbeatsAreAnsweredAndALostServerMakesTheAppConnectAgain() {
        String me = LoginUtil.getCurrentMemberId();
        ImTestSupport.connectChat(session, chat, me);
        com.calnolor.jttxl.netty.util.ChatUtil.getInstance(app).sendHeartBeat(false, 0);
        session.idleUntil(() -> chat.received().stream().anyMatch(p -> p.getHead() == VWTProtocol.Packet.Head.HEARTBEAT),
                5000, "heartbeat at the server");
        // Leaves time for the heartbeat's answer, so a dropped connection would show before the
        // check.
        session.idleFor(1500);
        assertTrue("an answered heartbeat keeps the connection", ChatConnection.getInstance().isConnected());

        // Drains the services started so far, so only starts made after the server stops are
        // looked at below.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        chat.stop();
        session.idleUntil(() -> !ChatConnection.getInstance().isConnected(), 10000, "connection lost");
        session.idleUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedService();
            // Other services may start meanwhile. Only a BuildConnectionService start counts as a
            // new connection request.
            while (next != null && !BuildConnectionService.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedService();
                next = shadowOf(app).peekNextStartedService();
            }
            return next != null;
        }, 10000, "a new connection asked for");
    }

    @Test
    public void aRefusedAddressRequestLeavesTheChatOfflineAndSaysSo() {
        // the app server no longer knows the user: 9007 fails, no connection is made
        session.server.store().table("users").clear();
        new LoginSharedPre(app).setLogonState();
        Robolectric.buildService(BuildConnectionService.class).create();
        session.idleUntil(() -> session.server.calls().contains("9007") && v2Broadcasts(14) > 0, 10000, "9007 refused");
        assertFalse(ChatConnection.getInstance().isConnected());
        assertFalse(chat.isOnline(LoginUtil.getCurrentMemberId()));
    }

    private int v2Broadcasts(int type) {
        int n = 0;
        java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
        synchronized (sent) { // the service's own thread may broadcast meanwhile
            for (Intent i : sent) {
                if ("com.calnolor.jttxl.V2".equals(i.getAction()) && i.getIntExtra("type", 0) == type) {
                    n++;
                }
            }
        }
        return n;
    }
}
