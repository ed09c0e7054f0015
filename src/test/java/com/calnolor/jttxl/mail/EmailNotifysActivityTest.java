package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.emailnotify.view.EmailNotifysActivity;
import com.calnolor.jttxl.mail.service.MailReceiverService;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** New mail shows as the "邮件提醒" row (type 9) of the Messages tab, which opens the notice list. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class EmailNotifysActivityTest {

    // One mail server serves every test of the class: started lazily in setUp, stopped once in
    // stopServer.
    private static MailTestServer server;

    @Rule
    public AppSession session = AppSession.loggedIn();

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Before
    public void setUp() {
        if (server == null) {
            server = MailTestServer.start();
        }
    }

    @After
    public void tearDown() throws Exception {
        // Let pending mail work finish so it cannot run into the next test.
        MailTestServer.settle();
    }

    private static View rowNamed(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row per position, so rows are
            // found without laying the list out.
            View row = list.getAdapter().getView(i, null, list);
            TextView sender = row.findViewById(R.id.tv_sender);
            // Rows without a sender view, or with another sender, are skipped.
            if (sender != null && name.equals(sender.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void mailNoticeRowOfTheMessagesTabOpensTheNoticeList() throws Exception {
        ImTestSupport.freshChatState();
        MailTestServer.prepareMailModule();
        String account = server.newAccount();
        server.bind(account);
        Thread.sleep(1100); // mail dates are whole seconds; the checkpoint was taken at binding
        server.deliver(account, "boss@test.local", "季度会议纪要", "见附件");
        // Checking runs on its own thread; the test thread polls until exactly one notice exists.
        new Thread(() -> MailReceiverService.getInstance().checkNewMail()).start();
        MailTestServer.waitFor("the notice", () -> EmailNotifyUtilModel.getInstance().getNotifies().size() == 1);

        HomeTabHostAcitivity home = session.home().get();
        // Tab 0 holds IMMainActivity, as asserted next.
        home.getTabHost().setCurrentTab(0);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        assertEquals(IMMainActivity.class, tab.getClass());
        ListView chats = tab.findViewById(R.id.lv_list);
        // The row appears after a refresh, so wait up to 10000 ms for it.
        session.idleUntil(() -> rowNamed(chats, "邮件提醒") != null, 10000, "the mail notice row");
        // Look the row up again, since the wait keeps only true or false.
        View row = rowNamed(chats, "邮件提醒");
        assertTrue(((TextView) row.findViewById(R.id.tv_content)).getText().toString().contains("季度会议纪要"));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen started on the way
        }
        // The click goes to rl_im_info inside the row, the view that opens the notice list.
        row.findViewById(R.id.rl_im_info).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmailNotifysActivity.class.getName(), open.getComponent().getClassName());
    }
}
