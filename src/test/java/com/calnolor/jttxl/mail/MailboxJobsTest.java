package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.DailyContactBean;
import com.calnolor.jttxl.mail.db.DatabaseContactService;
import com.calnolor.jttxl.mail.emailnotify.model.EmailNotifyUtilModel;
import com.calnolor.jttxl.mail.emailnotify.view.EmailNotifysActivity;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.service.MailReceiverService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The mailbox's other jobs: drafts, search, deleting the account, new-mail notices. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailboxJobsTest {

    /**
     * Shared across tests but reassigned in every setUp; only the class teardown stops it.
     */
    private static MailTestServer server;
    private Application app;
    private String account;

    @AfterClass
    public static void stopServer() {
        MailTestServer.stopShared();
    }

    @Before
    public void setUp() {
        // Each test binds a fresh account, so mails and drafts from earlier tests never show up in
        // its folders.
        server = MailTestServer.signedIn();
        app = RuntimeEnvironment.getApplication();
        account = server.newAccount();
        server.bind(account);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, before the next setUp binds another account.
        MailTestServer.settle();
    }

    /**
     * Counts data rows only, without header and footer views; a list with no adapter yet counts as
     * zero, so waitFor can poll it before loading ends.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Position is the data row; the header offset is added so 0 is always the first data row. A
     * null convert view builds a fresh row.
     */
    private static String textAt(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void leavingAChangedMailSavesItAsDraft() throws Exception {
        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                new Intent(app, MailEditActivity.class).putExtra("type_flag_email", 0)).setup().get();
        ((EditText) edit.findViewById(R.id.mail_topic)).setText("未写完的方案");
        ((EditText) edit.findViewById(R.id.content)).setText("第一部分");
        // Back with a changed subject and body asks before leaving instead of finishing at once.
        edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("是否存入草稿箱?", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.confirm_btn).performClick();
        assertTrue(edit.isFinishing());

        // Waits for the draft to reach the server first, so the folder fetched below already holds
        // it.
        MailTestServer.waitFor("the draft on the server", () -> server.subjects(account, "草稿箱").contains("未写完的方案"));
        MailActivity mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        mailbox.findViewById(R.id.mail_drawer_draftbox).performClick();
        MailTestServer.waitFor("the draft listed", () -> {
            android.app.Fragment folder = mailbox.getFragmentManager().findFragmentById(R.id.mail_content);
            // The fragment's view stays null until it is created; keep polling until then.
            return folder.getView() != null && rows((ListView) folder.getView().findViewById(R.id.lv_email)) == 1;
        });
    }

    @Test
    public void searchListsInboxMailsFromZhangsanOrWithA3InTheSubject() throws Exception {
        // GreenMail's FROM matches whole addresses (an IMAP server matches substrings)
        server.deliver(account, "zhangsan", "午餐", "一起吃饭");
        // Neither from zhangsan nor holding a 3 in its subject, the third mail must be left out:
        // two results of three.
        server.deliver(account, "li@test.local", "Q3 总结", "季度总结");
        server.deliver(account, "li@test.local", "周报", "无关");

        MailActivity mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        mailbox.findViewById(R.id.mail_drawer_search).performClick();
        Intent intent = shadowOf(mailbox).getNextStartedActivity();
        assertEquals(MailSearchActivity.class.getName(), intent.getComponent().getClassName());
        MailSearchActivity search = Robolectric.buildActivity(MailSearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.lv_email);
        MailTestServer.waitFor("two results", () -> rows(list) == 2);
        // Result order is not fixed, so both subjects are joined and checked together.
        String subjects = textAt(list, 0, R.id.tv_subject) + textAt(list, 1, R.id.tv_subject);
        assertTrue(subjects, subjects.contains("午餐") && subjects.contains("Q3 总结"));
    }

    @Test
    public void deletingTheAccountUnbindsAndClosesTheMailbox() {
        MailActivity mailbox = Robolectric.buildActivity(MailActivity.class).setup().get();
        mailbox.findViewById(R.id.mail_drawer_setting).performClick();
        MailSettingActivity setting = Robolectric.buildActivity(MailSettingActivity.class,
                shadowOf(mailbox).getNextStartedActivity()).setup().get();
        assertEquals(account, ((TextView) setting.findViewById(R.id.a_topbar_title_text)).getText().toString());

        setting.findViewById(R.id.mail_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the unbind, the new screen and both finishes happen before the
        // checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(MailConfigModel.isLoggedIn());
        // The bind screen is started from the application context, so it is read from the app's
        // shadow.
        assertEquals(MailBoundActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setting.isFinishing());
        assertTrue(mailbox.isFinishing());
    }

    @Test
    public void newMailAfterBindingIsNoticedAndOpensFromTheNoticeList() throws Exception {
        Thread.sleep(1100); // mail dates are whole seconds; the checkpoint was taken at binding
        server.deliver(account, "boss@test.local", "明天出差", "请准备材料");
        // the background sync (HomeTabHostAcitivity at start, then every ten minutes)
        new Thread(() -> MailReceiverService.getInstance().checkNewMail()).start();
        // The check runs off the main thread; the notice appears only once it has fetched and
        // compared.
        MailTestServer.waitFor("the notice", () -> EmailNotifyUtilModel.getInstance().getNotifies().size() == 1);

        EmailNotifysActivity notices = Robolectric.buildActivity(EmailNotifysActivity.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.lv_email_notify);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("明天出差", textAt(list, 0, R.id.tv_notify_subject));
        assertEquals(View.GONE, notices.findViewById(R.id.tv_notify_empty).getVisibility());
        // Opening the notice list marks the notice read, possibly after the screen is up, so this
        // is polled.
        MailTestServer.waitFor("marked read", () -> EmailNotifyUtilModel.getInstance().getNotifies().get(0).read);

        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(notices).getNextStartedActivity();
        assertEquals(MailContentActivity.class.getName(), open.getComponent().getClassName());
        // The extra key is spelled as the screen reads it.
        assertEquals(EmailNotifyUtilModel.getInstance().getNotifies().get(0).uid, open.getStringExtra("type_flage_email_uid"));
    }

    @Test
    public void recipientsArePickedFromRecentContacts() throws Exception {
        // the addresses of mails sent before (MailEditActivity keeps them after a send)
        DailyContactBean wang = new DailyContactBean();
        wang.setEmailAddr("wang@test.local");
        wang.setContactName("王工");
        wang.setCreateTime(System.currentTimeMillis());
        DailyContactBean li = new DailyContactBean();
        li.setEmailAddr("li@test.local");
        li.setContactName("李工");
        li.setCreateTime(System.currentTimeMillis() - 1000);
        DatabaseContactService.getInstance(app).saveContacts(account, java.util.Arrays.asList(wang, li));

        MailEditActivity edit = Robolectric.buildActivity(MailEditActivity.class,
                new Intent(app, MailEditActivity.class).putExtra("type_flag_email", 0)).setup().get();
        Thread.sleep(600); // the screen ignores a second tap within 500 ms
        edit.findViewById(R.id.add_lianxiren).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DailyContactsActivity.class.getName(), pick.intent.getComponent().getClassName());

        DailyContactsActivity picker = Robolectric.buildActivity(DailyContactsActivity.class, pick.intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.contacts_lv);
        assertEquals(2, rows(list));
        // Confirming with nobody chosen only toasts and keeps the picker open.
        picker.findViewById(R.id.daily_confirm_btn).performClick();
        assertEquals("请添加联系人", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Click positions count one header row ahead of the data: data row 0 is position 1.
        int row = textAt(list, 0, R.id.daily_email_addr).equals("wang@test.local") ? 1 : 2;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        picker.findViewById(R.id.daily_confirm_btn).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Robolectric does not route results between separately built activities, so the picker's
        // result is handed over here.
        shadowOf(edit).receiveResult(pick.intent, android.app.Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("wang@test.local", ((TextView) edit.findViewById(R.id.btn_mail_to)).getText().toString());
    }

    @Test
    public void backFromTheCompanyDirectoryKeepsThePickerOpen() {
        DailyContactsActivity picker = Robolectric.buildActivity(DailyContactsActivity.class).setup().get();
        picker.findViewById(R.id.daily_company_ll).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult directory = shadowOf(picker).getNextStartedActivityForResult();
        // A cancelled directory with no data must leave the picker open.
        shadowOf(picker).receiveResult(directory.intent, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
    }
}
