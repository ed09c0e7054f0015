package com.calnolor.jttxl.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebInterfaceService;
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

/** The mail entry: workbench tile 1005 (WorkGridActivity) and web-bridge function 107 (WebLibraryInit). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailBoundActivityTest {

    private static MailTestServer server;
    private Application app;

    @AfterClass
    public static void stopServer() {
        MailTestServer.stopShared();
    }

    @Before
    public void setUp() {
        // No account is bound here; each test binds one or leaves the app unbound as it needs.
        server = MailTestServer.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    /** The Intent WorkGridActivity builds for the "办公邮箱" tile (workType 1005). */
    private MailBoundActivity openFromTile() {
        Intent intent = new Intent();
        // Position 0 mirrors the extra the tile's Intent carries.
        intent.putExtra("position", 0);
        intent.setClassName(app, MailBoundActivity.class.getName());
        return Robolectric.buildActivity(MailBoundActivity.class, intent).setup().get();
    }

    private void enter(Activity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.mail_bound_account)).setText(account);
        ((EditText) activity.findViewById(R.id.mail_bound_password)).setText(password);
        activity.findViewById(R.id.mail_bound_login).performClick();
    }

    @Test
    public void tileShowsBindFormThenBindsWithRememberedServers() throws Exception {
        // the domain's servers were set by hand once (MailSetupActivity remembers them per domain)
        String account = server.newAccount();
        // The remembered servers are looked up by the account's domain. Every newAccount address
        // ends in test.local, so saving under that domain lets the bind form log in with no
        // settings.
        MailConfig config = server.config();
        config.setMaildomain("test.local");
        MailDefaultConfigModel.getInstance().saveConfig(config);

        MailBoundActivity activity = openFromTile();
        assertEquals("绑定邮箱", ((TextView) activity.findViewById(R.id.a_topbar_title_text)).getText().toString());
        // When opened from the tile, the form offers other providers. From the 139 path it does
        // not; see mail139BindsThePhoneNumbersMailbox.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mail_bound_other).getVisibility());

        enter(activity, account, MailTestServer.PASSWORD);
        // The login runs off the main thread; waitFor keeps the main looper running until the
        // screen finishes.
        MailTestServer.waitFor("the mailbox to open", () -> activity.isFinishing());
        assertTrue(MailConfigModel.isLoggedIn());
        assertEquals(MailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boundAccountGoesStraightToMailbox() {
        server.bind(server.newAccount());
        MailBoundActivity activity = openFromTile();
        // With an account already bound, the screen finishes during setup(), so no wait is needed.
        assertTrue(activity.isFinishing());
        assertEquals(MailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongInputAndRefusedLoginAreReported() throws Exception {
        MailConfig config = server.config();
        config.setMaildomain("test.local");
        MailDefaultConfigModel.getInstance().saveConfig(config);
        MailBoundActivity activity = openFromTile();

        // Input checks toast synchronously and stop before any connection. A blank password counts
        // as missing.
        enter(activity, "not-an-address", "pw");
        assertEquals("请输入正确的邮箱账号", MailTestServer.lastToast());
        enter(activity, "a@test.local", " ");
        assertEquals("请输入邮箱密码", MailTestServer.lastToast());

        // A real account with a wrong password makes the server refuse the login.
        enter(activity, server.newAccount(), "wrong");
        MailTestServer.waitFor("the refusal", () -> "账号或密码错误！".equals(MailTestServer.lastToast()));
        assertFalse(MailConfigModel.isLoggedIn());
        // After a refusal the form stays open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mail139BindsThePhoneNumbersMailbox() {
        // MailBoundOtherActivity → "139邮箱"
        MailBoundOtherActivity other = Robolectric.buildActivity(MailBoundOtherActivity.class).setup().get();
        other.findViewById(R.id.mail_139).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        MailBoundActivity activity = Robolectric.buildActivity(MailBoundActivity.class, intent).setup().get();
        // The address is built from the phone number that signIn stores.
        assertEquals("13800000001@139.com", ((EditText) activity.findViewById(R.id.mail_bound_account)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.mail_bound_other).getVisibility());
    }

    @Test
    public void webBridge107OpensBindingOnlyWhenNotBound() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous callback can write to it.
        final Object[] answer = new Object[1];
        WebCallback callback = new WebCallback() {
            @Override
            public void willWork(Object object) {
                answer[0] = object;
            }
        };
        // While unbound, the callback is not called and the binding screen is started instead.
        WebInterfaceService.getListener().getAppInfoNeedCallBack(107, page, callback);
        assertNull(answer[0]);
        assertEquals(MailBoundActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        server.bind(server.newAccount());
        WebInterfaceService.getListener().getAppInfoNeedCallBack(107, page, callback);
        // Once bound, the callback gets the string "true" and nothing is started.
        assertEquals("true", answer[0]);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
