package com.calnolor.jttxl.ui.im;

import android.os.Environment;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;

import android.app.Application;
import android.content.Intent;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.addressbook.presenter.UpdateTaskPresenter;
import com.calnolor.jttxl.addressbook.view.IUpdateTaskListener;
import com.calnolor.jttxl.netty.connection.ChatConnection;
import com.calnolor.jttxl.netty.service.BuildConnectionService;
import com.calnolor.jttxl.netty.sharepre.LoginSharedPre;
import com.calnolor.jttxl.netty.util.ConnUtil;
import com.calnolor.jttxl.ui.common.ChatOp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.chatserver.ChatServer;

import java.lang.reflect.Field;

/**
 * Chat tests: the state a finished login leaves (the cached user and current enterprise), and
 * the server address pointed at this machine.
 */
public final class ImTestSupport {

    public static final String PHONE = "13800000001";
    public static final String MEMBER_ID = "200";
    public static final String CORP_ID = "100";

    private ImTestSupport() {
    }

    /**
     * A fresh chat store for this test. The store lives under the user's folder in the app's
     * data directory.
     * Robolectric keeps statics from one test to the next, but each test has a new Application:
     * the chat singletons that keep the first test's context (for its files and broadcasts) are
     * dropped so that they are built again for this test.
     */
    public static void freshChatState() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the last test's sender may still be waiting to send (up to 60 s): stopped, so that its
        // message doesn't reach this test's chat server
        Object sender = ReflectionHelpers.getStaticField(ChatOp.class, "instance");
        if (sender != null) {
            ((ChatOp) sender).destroy();
        }
        String[] classes = {"com.calnolor.jttxl.ui.im.db.MessageManager", "com.calnolor.jttxl.netty.util.ChatUtil",
                "com.calnolor.jttxl.netty.common.ReqServerBack", "com.calnolor.jttxl.netty.hanlder.NotifySendUtil",
                "com.calnolor.jttxl.netty.operate.GroupOp", "com.calnolor.jttxl.ui.common.ChatOp"};
        for (String name : classes) {
            try {
                Field f = Class.forName(name).getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The chat connection as the main screen starts it after a login (logon state set, then
     * ConnUtil.ensureConnected, whose BuildConnectionService asks the app server's 9007 for the
     * chat server), waited for until the chat server has the current member online.
     */
    public static void connectChat(AppSession session, ChatServer chat, String memberId) {
        Application app = RuntimeEnvironment.getApplication();
        new LoginSharedPre(app).setLogonState();
        ConnUtil.ensureConnected(app);
        Intent start;
        do {
            start = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        } while (start != null && !BuildConnectionService.class.getName().equals(start.getComponent().getClassName()));
        if (start == null) {
            throw new AssertionError("BuildConnectionService was not started");
        }
        Robolectric.buildService(BuildConnectionService.class, start).create().startCommand(0, 1);
        session.idleUntil(() -> chat.isOnline(memberId) && ChatConnection.getInstance().isConnected(), 20000,
                "chat login of " + memberId);
    }

    /**
     * The address book downloaded from the app server the way the update dialog does it
     * (UpdateTaskPresenter, state 1: the first check loads everything), so members have names.
     */
    public static void syncAddressBook(AppSession session) {
        final boolean[] done = new boolean[1];
        UpdateTaskPresenter.getInstance().update(new IUpdateTaskListener.Proxy() {
            @Override
            public void onFinish() {
                done[0] = true;
            }

            @Override
            public void onError(String msg) {
                done[0] = true;
            }

            @Override
            public void onComplete() {
                done[0] = true;
            }
        });
        session.idleUntil(() -> done[0], 30000, "address book download");
    }

    /**
     * Ends the chat connection the way a logout does (no reconnect), and waits until the
     * connection's thread ("netty_server") has ended: it lives on for netty's quiet period (about
     * 2 s) while its event loops shut down, and while it lives BuildConnectionService makes no new
     * connection. On a device that thread's own reconnect check (the logon state of the same app)
     * connects again; here the next test has another Application, so the thread must be gone first.
     */
    public static void disconnectChat() {
        ChatConnection.getInstance().logout(RuntimeEnvironment.getApplication());
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("netty_server".equals(t.getName())) {
                try {
                    t.join(20000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                if (t.isAlive()) {
                    throw new AssertionError("the chat connection's thread did not end after the logout");
                }
            }
        }
    }

    /**
     * Logged in as PHONE / MEMBER_ID (the cached user and current enterprise a login leaves), for
     * what runs without a server; sysUrl points at a closed local port unless given.
     */
    public static void loggedIn(String sysUrl) {
        ACache cache = ACache.getInstance();
        cache.put("sysUrl", sysUrl == null ? "http://127.0.0.1:9/" : sysUrl);
        cache.put(LoginUtil.KEY_CURRENT_USER, PHONE);
        EnterpriseInfo info = new EnterpriseInfo();
        info.setCorpId(CORP_ID);
        info.setMemberID(MEMBER_ID);
        info.setUserName("测试用户");
        info.setCompanyName("测试企业");
        info.setIsSelect("1");
        LoginUtil.setCurrentEnterprise(info);
    }
}
