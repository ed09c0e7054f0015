package com.calnolor.jttxl.ui.im.operate;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.chatserver.ChatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * A file someone sends: it arrives over the chat connection (the chat server keeps its bytes), its
 * bubble opens the preview, and 下载原文件 fetches it from the file server the chat login named.
 */
@RunWith(RobolectricTestRunner.class)
public class IMFilePreviewActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Test
    public void aReceivedFileIsDownloadedFromThePreview() throws Exception {
        ImTestSupport.freshChatState();
        String me = LoginUtil.getCurrentMemberId();
        byte[] bytes = "minutes of the monday meeting".getBytes(StandardCharsets.UTF_8);
        ChatServer chat = ChatServer.start();
        try {
            // Logs this member in on the chat server so that sendAs reaches them.
            ImTestSupport.connectChat(session, chat, me);
            // The message comes with its bytes and states their count as text. These UTF-8 bytes
            // give "29".
            chat.sendAs(VWTProtocol.ImMessage.newBuilder().setRequestId("f-1").setMsgUUID("file-1").setType(6)
                    .setFrom("m1002").setTo(me).setUserName("周明").setTargetType(1).setFileOriginalName("minutes.doc")
                    .setCapacity(bytes.length + "").setTime(System.currentTimeMillis()).build(), bytes);
            MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
            // Waits up to 10 s for the message to be stored under its UUID, so it is in the list
            // when the chat opens.
            session.idleUntil(() -> mm.findChatEntity("file-1", me) != null, 10000, "file message stored");

            Intent open = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class);
            open.putExtra("taskId", "sm1002");
            open.putExtra("taskName", "周明");
            open.putExtra("taskPhone", "m1002");
            open.putExtra("senderId", me);
            open.putExtra("type", "1");
            IMDetailActivity screen = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
            ListView list = screen.findViewById(R.id.im_message_list);
            ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            // The received file is the only message in this chat, so it is row 0. Tapping its
            // ll_file starts the preview for result.
            messages.getView(0, null, list).findViewById(R.id.ll_file).performClick();
            Intent previewIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
            IMFilePreviewActivity preview = Robolectric.buildActivity(IMFilePreviewActivity.class, previewIntent).setup().get();
            TextView operate = preview.findViewById(R.id.btn_operate);
            assertEquals("下载原文件", operate.getText().toString());

            operate.performClick();
            // The button text changes to "用其他应用打开" when the download has finished, and that change
            // is what the test waits on.
            session.idleUntil(() -> "用其他应用打开".equals(operate.getText().toString()), 10000, "download");
            ChatEntity saved = mm.findChatEntity("file-1", me);
            assertArrayEquals(bytes, Files.readAllBytes(new File(saved.getAudioInfo()).toPath()));
            // The download went to the file server under a /group1/ path. The server log serves as
            // the failure message.
            assertTrue(session.server.log().toString(), session.server.log().toString().contains("/group1/"));
        } finally {
            // Runs even when an assertion fails, so the chat connection and server do not carry
            // over into later tests.
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }
}
