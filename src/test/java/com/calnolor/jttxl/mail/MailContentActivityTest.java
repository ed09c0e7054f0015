package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnolor.jttxl.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Reading a mail (MailContentActivity, from a tap in the inbox or the sent list): reply, attachment, delete. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailContentActivityTest {

    private static MailTestServer server;
    private Application app;
    private String account;
    private MailActivity mailbox;
    private Intent open;

    @Before
    public void setUp() throws Exception {
        server = MailTestServer.signedIn();
        app = RuntimeEnvironment.getApplication();
        account = server.newAccount();
        server.bind(account);
        server.deliver(account, "wang@test.local", "合同", "请看附件", "合同.txt", "甲方乙方".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        MailTestServer.settle();
    }

    @AfterClass
    public static void stopServer() {
        MailTestServer.stopShared();
    }

    /** The inbox syncs, the user taps the mail; the screen shows it once its body came. */
    private MailContentActivity openTheMail() throws Exception {
        mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        android.app.Fragment inbox = mailbox.getFragmentManager().findFragmentById(R.id.mail_content);
        ListView list = (ListView) inbox.getView().findViewById(R.id.lv_email);
        MailTestServer.waitFor("the mail in the inbox",
                () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        Thread.sleep(600); // the list ignores a second tap within 500 ms
        list.performItemClick(list.getChildAt(0), 0, 0);
        open = shadowOf(mailbox).getNextStartedActivity();
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, open).setup().get();
        MailTestServer.waitFor("the body from the server", () -> content.email.getContent() != null);
        return content;
    }

    private void tapMore(MailContentActivity content, int itemId) throws Exception {
        Thread.sleep(600);
        content.findViewById(R.id.btn_more).performClick();
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        Thread.sleep(600);
        more.getContentView().findViewById(itemId).performClick();
    }

    @Test
    public void replyGoesToTheSenderWithTheSubject() throws Exception {
        MailContentActivity content = openTheMail();
        assertTrue(((TextView) content.findViewById(R.id.tv_mailsubject)).getText().toString().contains("合同"));
        tapMore(content, R.id.btn_reply);
        Intent reply = shadowOf(content).getNextStartedActivity();
        assertEquals(MailEditActivity.class.getName(), reply.getComponent().getClassName());
        assertTrue(reply.getBooleanExtra("is_reply", false));

        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, reply).setup().get();
        assertEquals("回复：合同", ((EditText) edit.findViewById(R.id.mail_topic)).getText().toString());
        assertTrue(((TextView) edit.findViewById(R.id.btn_mail_to)).getText().toString().contains("wang@test.local"));
    }

    @Test
    public void replyAllLeavesOutTheOwnAddressAfterACommaAndSpace() throws Exception {
        MailContentActivity content = openTheMail();
        content.email.setTo("wang@test.local,Wang, Li<" + account + ">"); // as read from To: wang@test.local, "Wang, Li" <account>
        tapMore(content, R.id.btn_reply_all);
        Intent replyAll = shadowOf(content).getNextStartedActivity();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, replyAll).setup().get();
        String to = ((TextView) edit.findViewById(R.id.btn_mail_to)).getText().toString();
        assertTrue(to.contains("wang@test.local"));
        assertFalse(to.contains(account));
    }

    @Test
    public void attachmentIsDownloadedFromTheServer() throws Exception {
        MailContentActivity again = reopenWithAttachments();
        ListView attachments = (ListView) again.findViewById(R.id.lv_mailattachment);
        assertEquals(1, attachments.getAdapter().getCount());
        attachments.performItemClick(null, 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.mail_att_save).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.confirm_btn).performClick();
        File saved = new File(again.email.getAttachmentFilePath(0));
        MailTestServer.waitFor("the attachment saved", () -> saved.isFile() && saved.length() > 0);
        MailTestServer.waitFor("the download finished",
                () -> "甲方乙方".equals(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)));
    }

    /** The first open fetches the body and the attachment names; opened again, the screen lists them. */
    private MailContentActivity reopenWithAttachments() throws Exception {
        MailContentActivity first = openTheMail();
        assertEquals(1, first.email.getAttachments().size());
        Intent again = new Intent(app, MailContentActivity.class).putExtras(first.getIntent());
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, again).setup().get();
        assertEquals(View.VISIBLE, content.findViewById(R.id.lv_mailattachment).getVisibility());
        return content;
    }

    /** 更多 → 删除 → 确定: the screen closes with RESULT_OK, its result handed back to the mailbox. */
    private void deleteAndReturn(MailContentActivity content) throws Exception {
        tapMore(content, R.id.btn_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        MailTestServer.waitFor("the screen closed", content::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        shadowOf(mailbox).receiveResult(open, Activity.RESULT_OK, shadowOf(content).getResultIntent());
    }

    /** The mail list of the folder the mailbox shows (null until its view is made). */
    private ListView list() {
        View folder = mailbox.getFragmentManager().findFragmentById(R.id.mail_content).getView();
        return folder == null ? null : (ListView) folder.findViewById(R.id.lv_email);
    }

    private int rows() {
        return list().getAdapter().getCount() - list().getHeaderViewsCount() - list().getFooterViewsCount();
    }

    @Test
    public void deletedMailLeavesTheServerAndTheInbox() throws Exception {
        deleteAndReturn(openTheMail());
        MailTestServer.waitFor("the mail deleted on the server", () -> server.subjects(account, "INBOX").isEmpty());
        MailTestServer.waitFor("the mail gone from the list", () -> rows() == 0);
    }

    @Test
    public void deletedSentMailLeavesTheServerAndTheSentList() throws Exception {
        server.file(account, "已发送", "报价单");
        mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        mailbox.findViewById(R.id.mail_drawer_outbox).performClick();
        MailTestServer.waitFor("the sent mail listed", () -> list() != null && rows() == 1);
        Thread.sleep(600);
        list().performItemClick(null, 1, 1); // the row under the list's header
        open = shadowOf(mailbox).getNextStartedActivity();
        deleteAndReturn(Robolectric.buildActivity(MailContentActivity.class, open).setup().get());
        MailTestServer.waitFor("the mail deleted on the server", () -> server.subjects(account, "已发送").isEmpty());
        MailTestServer.waitFor("the mail gone from the list", () -> rows() == 0);
    }
}

