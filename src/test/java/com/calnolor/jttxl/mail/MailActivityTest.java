package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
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
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;


/** The mailbox (MailActivity, opened by MailBoundActivity once bound): receive, read and send against a real server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailActivityTest {

    private static MailTestServer server;
    private Application app;
    private String account;

    @AfterClass
    public static void stopServer() {
        MailTestServer.stopShared();
    }

    @Before
    public void setUp() {
        // This must come before anything touches the mail module: it sets the device trust and
        // drops the previous test's connections and cache.
        server = MailTestServer.signedIn();
        app = RuntimeEnvironment.getApplication();
        // Each test uses a fresh account because the mail cache is kept per account. Binding it
        // means MailActivity opens as for a signed-in mailbox.
        account = server.newAccount();
        server.bind(account);
    }

    /** The mail list of the folder the mailbox shows. */
    private static ListView list(MailActivity activity) {
        android.app.Fragment folder = activity.getFragmentManager().findFragmentById(R.id.mail_content);
        return (ListView) folder.getView().findViewById(R.id.lv_email);
    }

    @After
    public void tearDown() throws Exception {
        // Waits for the sync this test started to end, so it does not run on into the next test's
        // state.
        MailTestServer.settle();
    }

    /** Mail rows of a mail list (the lists carry a header or a footer). */
    private static int rows(ListView list) {
        // The adapter stays null until the folder's list is filled, which counts as 0 rows. For
        // example, an adapter count of 3 with no header and 1 footer gives 2 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String subjectAt(ListView list, int position) {
        Adapter adapter = list.getAdapter();
        // Adapter positions include the header views, so the mail row is offset past them.
        View row = adapter.getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(R.id.tv_subject)).getText().toString();
    }

    @Test
    public void inboxShowsTheServersMailsAndOpensOne() throws Exception {
        server.deliver(account, "wang@test.local", "周报", "本周完成了邮件模块");
        server.deliver(account, "li@test.local", "会议通知", "周五下午三点开会");

        MailActivity activity = Robolectric.buildActivity(MailActivity.class).setup().get();
        assertEquals(account, ((TextView) activity.findViewById(R.id.mail_drawer_account)).getText().toString());
        ListView list = list(activity);
        MailTestServer.waitFor("two mails in the inbox", () -> rows(list) == 2);
        // The order of the two mails is not asserted, so either row may hold the subject.
        assertTrue(subjectAt(list, 0).contains("会议通知") || subjectAt(list, 1).contains("会议通知"));

        // tap a mail: MailContentActivity shows it, content fetched from the server
        int row = subjectAt(list, 0).contains("周报") ? 0 : 1;
        Thread.sleep(600); // the list ignores a second tap within 500 ms
        list.performItemClick(list.getChildAt(row), row, row);
        // The tap only records the Intent; the test builds MailContentActivity from it itself.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MailContentActivity.class.getName(), open.getComponent().getClassName());
        MailContentActivity content = Robolectric.buildActivity(MailContentActivity.class, open).setup().get();
        assertTrue(((TextView) content.findViewById(R.id.tv_mailsubject)).getText().toString().contains("周报"));
        WebView body = (WebView) content.findViewById(R.id.wv_mailcontent);
        // The body arrives from the server on another thread and is loaded into the WebView later,
        // so the test waits for the text to show up in it.
        MailTestServer.waitFor("the mail body", () -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && String.valueOf(shadowOf(body).getLastLoadDataWithBaseURL().data).contains("本周完成了邮件模块"));
    }

    @Test
    public void composedMailIsSentAndKeptInSentFolder() throws Exception {
        String to = server.newAccount();
        MailActivity mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        mailbox.findViewById(R.id.mail_drawer_write).performClick();
        Intent compose = shadowOf(mailbox).getNextStartedActivity();
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class, compose).setup().get();

        // Each tap is spaced past the 500 ms guard against a second tap.
        Thread.sleep(600);
        edit.findViewById(R.id.btn_mail_to).performClick();
        // The recipient field lives in a PopupWindow, reached through the application shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.edt_receiver)).setText(to);
        Thread.sleep(600);
        popup.getContentView().findViewById(R.id.btn_add).performClick();
        assertEquals(to, ((TextView) edit.findViewById(R.id.btn_mail_to)).getText().toString());
        ((EditText) edit.findViewById(R.id.mail_topic)).setText("报价单");
        ((EditText) edit.findViewById(R.id.content)).setText("请查收报价");
        Thread.sleep(600);
        edit.findViewById(R.id.btn_send).performClick();
        // Sending closes the editor at once; delivery is then checked on the server.
        assertTrue(edit.isFinishing());

        MailTestServer.waitFor("the mail delivered", () -> server.subjects(to, "INBOX").contains("报价单"));
        // the copy in "已发送" on the server, listed in the mailbox's sent folder
        MailTestServer.waitFor("the sent copy", () -> server.subjects(account, "已发送").contains("报价单"));
        // Another sleep, so the drawer tap is not taken as a second tap.
        Thread.sleep(600);
        // Switching to the sent folder makes the mailbox sync it; the row appears only after that
        // sync.
        mailbox.findViewById(R.id.mail_drawer_outbox).performClick();
        MailTestServer.waitFor("the sent mail listed", () -> rows(list(mailbox)) == 1);
        assertTrue(subjectAt(list(mailbox), 0).contains("报价单"));
    }
}
