package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.MailConfig;
import com.calnolor.jttxl.mail.model.MailConfigModel;
import com.calnolor.jttxl.mail.model.MailDefaultConfigModel;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;

/** Server settings by hand (MailBoundActivity → "手动设置"): the login against a real IMAPS/SMTPS server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailSetupActivityTest {

    private static MailTestServer server;
    private MailSetupActivity activity;

    @AfterClass
    public static void stopServer() {
        MailTestServer.stopShared();
    }

    @Before
    public void setUp() {
        server = MailTestServer.signedIn();
        // A fresh form for each test, built after signedIn has prepared the mail module.
        activity = Robolectric.buildActivity(MailSetupActivity.class).setup().get();
    }

    private void fill(String account, String password, String imapHost, int imapPort, String smtpHost, int smtpPort) {
        text(R.id.mail_user_name).setText(account);
        text(R.id.mail_password).setText(password);
        text(R.id.imap_server_name).setText(imapHost);
        // A port of 0 or less leaves the field empty, so the missing-field checks can be reached.
        text(R.id.imap_port).setText(imapPort > 0 ? String.valueOf(imapPort) : "");
        ((CheckBox) activity.findViewById(R.id.imap_ssl)).setChecked(true);
        text(R.id.smtp_server_name).setText(smtpHost);
        text(R.id.smtp_port).setText(smtpPort > 0 ? String.valueOf(smtpPort) : "");
        ((CheckBox) activity.findViewById(R.id.smtp_ssl)).setChecked(true);
    }

    private EditText text(int id) {
        return (EditText) activity.findViewById(id);
    }

    @Test
    public void loginWithServerSettingsOpensMailbox() throws Exception {
        String account = server.newAccount();
        fill(account, MailTestServer.PASSWORD, MailTestServer.HOST, server.imapPort(), MailTestServer.HOST, server.smtpPort());
        activity.findViewById(R.id.a_topbar_right_btn).performClick();

        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the Intent it returns, so the lambda keeps it for the
        // asserts below.
        MailTestServer.waitFor("the mailbox to open", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(MailActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(MailConfigModel.isLoggedIn());
        assertEquals(account, MailConfigModel.getUserName());
        // the servers are remembered for the domain: binding another account of it needs no settings
        MailConfig cached = MailDefaultConfigModel.getInstance().getConfig("other@test.local");
        assertEquals(String.valueOf(server.imapPort()), cached.getReceiveport());
        assertEquals(MailTestServer.HOST, cached.getSmtpaddress());
    }

    @Test
    public void loginFailuresAreReported() throws Exception {
        String account = server.newAccount();
        // wrong password: the server refuses the login
        fill(account, "wrong", MailTestServer.HOST, server.imapPort(), MailTestServer.HOST, server.smtpPort());
        activity.findViewById(R.id.a_topbar_right_btn).performClick();
        MailTestServer.waitFor("the refusal", () -> "账号或密码错误！".equals(MailTestServer.lastToast()));
        assertFalse(MailConfigModel.isLoggedIn());

        // no server on the port
        fill(account, MailTestServer.PASSWORD, MailTestServer.HOST, MailTestServer.closedPort(), MailTestServer.HOST, server.smtpPort());
        activity.findViewById(R.id.a_topbar_right_btn).performClick();
        MailTestServer.waitFor("the connection failure", () -> "连接邮件服务器失败！".equals(MailTestServer.lastToast()));
        assertFalse(MailConfigModel.isLoggedIn());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void firstMissingFieldIsNamed() {
        // Both server hosts are empty, but the receiving one is the one named.
        fill("a@test.local", "pw", "", 0, "", 0);
        activity.findViewById(R.id.a_topbar_right_btn).performClick();
        assertEquals("请输入收件服务器地址", MailTestServer.lastToast());
        assertFalse(MailConfigModel.isLoggedIn());
    }

    @Test
    public void accountLosingFocusFillsDefaultServers() {
        EditText account = text(R.id.mail_user_name);
        text(R.id.imap_server_name).setText("");
        text(R.id.smtp_server_name).setText("");
        // a half-typed account (nothing after the at sign) fills nothing
        account.setText("li@");
        // The listener is called directly, because setText does not move the focus.
        account.getOnFocusChangeListener().onFocusChange(account, false);
        assertEquals("", text(R.id.imap_server_name).getText().toString());

        account.setText("li@example.org");
        account.getOnFocusChangeListener().onFocusChange(account, false);
        assertEquals("imap.example.org", text(R.id.imap_server_name).getText().toString());
        assertEquals("993", text(R.id.imap_port).getText().toString());
        assertEquals("smtp.example.org", text(R.id.smtp_server_name).getText().toString());
        assertTrue(((CheckBox) activity.findViewById(R.id.smtp_ssl)).isChecked());

        // emptying the account clears password and servers
        account.setText("");
        // Clearing the account empties the other fields at once, with no focus change.
        assertEquals("", text(R.id.mail_password).getText().toString());
        assertEquals("", text(R.id.imap_server_name).getText().toString());
    }
}
