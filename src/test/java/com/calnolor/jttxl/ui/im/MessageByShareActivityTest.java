package com.calnolor.jttxl.ui.im;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.chatserver.ChatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a share target (ACTION_SEND text): the shared text or link goes into the chat the user
 * picks (opened as the picker opens a one-to-one chat); without a login the share waits for one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageByShareActivityTest {

    @Rule
    public AppSession session = AppSession.server();

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
    }

    /** the chosen member's chat, as the picker opens a one-to-one chat */
    private static Intent pickedChat(String member, String name) {
        Intent chatIntent = new Intent(VWeChatApplication.getInstance(), IMDetailActivity.class);
        chatIntent.putExtra("taskId", "s" + member);
        chatIntent.putExtra("taskName", name);
        chatIntent.putExtra("taskPhone", member);
        chatIntent.putExtra("type", "1");
        return chatIntent;
    }

    private static Intent share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(VWeChatApplication.getInstance(), MessageByShareActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return send;
    }

    @Test
    public void sharedTextIsSentIntoThePickedChat() {
        ImTestSupport.loggedIn(null);
        // setup() runs the whole lifecycle. Once logged in, the picker stays open and keeps the
        // shared text as the current chat, which the opened chat then sends.
        MessageByShareActivity picker = Robolectric.buildActivity(MessageByShareActivity.class, share("明天的会议资料")).setup().get();
        assertFalse(picker.isFinishing());
        assertEquals("明天的会议资料", VWeChatApplication.getInstance().getCurrentChat().getContent());

        // the picker opens the chosen member's chat
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, pickedChat("300", "张三")).setup().get();
        ListView list = chat.findViewById(R.id.im_message_list);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The header views are unwrapped so indexes count messages only. The last item is the
        // newest, the message just sent.
        ChatEntity sent = (ChatEntity) messages.getItem(messages.getCount() - 1);
        assertEquals("明天的会议资料", sent.getContent());
        // "false" marks an outgoing message, the way MessageManagerTest builds its own.
        assertEquals("false", sent.getIsComeMsg());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已分享", shadowOf(done).getTitle().toString());
    }

    @Test
    public void withoutALoginTheShareWaitsForTheStartScreen() {
        // Only create() runs, because without a login the picker finishes there and starts the
        // guide screen.
        MessageByShareActivity picker = Robolectric.buildActivity(MessageByShareActivity.class, share("x")).create().get();
        assertTrue(picker.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, VWeChatApplication.getInstance().getPendingIntent().getAction());
    }

    @Test
    public void aSharedLinkReachesTheChatServerWithItsPicture() {
        // A real login through the app server, unlike ImTestSupport.loggedIn, so the chat server
        // accepts the current member id.
        session.login(AppSession.TEL, AppSession.PASSWORD);
        ChatServer chat = ChatServer.start();
        try {
            ImTestSupport.connectChat(session, chat, LoginUtil.getCurrentMemberId());
            // as the browser's 同事 share (bridge 48) opens the picker: a link and its title, no picture
            Intent link = new Intent(VWeChatApplication.getInstance(), MessageByShareActivity.class)
                    .setType("text").setAction(Intent.ACTION_SEND).putExtra("shareType", 1)
                    .putExtra("url", "http://127.0.0.1:9/report.html").putExtra("title", "季度报告").putExtra("file", "");
            Robolectric.buildActivity(MessageByShareActivity.class, link).setup();
            Robolectric.buildActivity(IMDetailActivity.class, pickedChat("m1002", "周明")).setup();

            // The send goes out over the chat connection asynchronously, so it is polled for.
            session.idleUntil(() -> !chat.messages().isEmpty(), 10000, "the link at the chat server");
            VWTProtocol.ImMessage sent = chat.messages().get(0);
            assertEquals("m1002", sent.getTo());
            assertEquals("季度报告", sent.getShortpath());
            assertEquals("http://127.0.0.1:9/report.html", sent.getFullpath());
            // with its picture
            assertFalse(chat.received().stream().filter(p -> p.getHead() == VWTProtocol.Packet.Head.ImMessage)
                    .findFirst().get().getFileData().isEmpty());
        } finally {
            // These run even when an assertion fails, so the next test inherits no connection
            // thread or running server.
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }
}
