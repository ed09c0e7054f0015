package com.calnolor.jttxl.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 忘记密码: LoginActivity -> VerifyCodeActivity (type "0"): code 6035, new password 6036 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeActivityTest {

    @Rule
    public AppSession session = AppSession.server();

    /**
     * Starts from the login screen with the phone number filled in. The check on "type" asserts
     * that the started screen is the forgot-password variant ("0").
     */
    private VerifyCodeActivity forgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(AppSession.TEL);
        login.findViewById(R.id.login_forget_tv).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0", intent.getStringExtra("type"));
        return Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
    }

    private void submit(VerifyCodeActivity reset, String code, String password) {
        ((EditText) reset.findViewById(R.id.getcode_et)).setText(code);
        ((EditText) reset.findViewById(R.id.querypsw_et)).setText(password);
        reset.findViewById(R.id.submit_btn).performClick();
    }

    @Test
    public void forgottenPasswordIsResetWithASmsCode() {
        VerifyCodeActivity reset = forgotPassword();
        assertTrue(AppSession.shows(reset.getWindow().getDecorView()).contains("忘记密码"));
        reset.findViewById(R.id.getcode_tv).performClick();
        session.idleUntil(() -> session.server.store().find("smsCodes", "telNum", AppSession.TEL) != null, 15000, "code");
        String code = session.server.store().find("smsCodes", "telNum", AppSession.TEL).getString("code");
        submit(reset, code, "xinghe2024");
        session.idleUntil(reset::isFinishing, 15000, "reset");
        // Result 1002 with the extra phone_pwd hands the new password back to the login screen.
        assertEquals(1002, shadowOf(reset).getResultCode());
        assertEquals("xinghe2024", shadowOf(reset).getResultIntent().getStringExtra("phone_pwd"));

        // Logging in with the new password shows that the reset reached the server.
        session.login(AppSession.TEL, "xinghe2024");
        assertEquals(AppSession.TEL, LoginUtil.getCurrentUserName());
    }

    @Test
    public void newPasswordsFollowTheRules() {
        VerifyCodeActivity reset = forgotPassword();
        // Under eight characters is refused first. A password of only letters is refused next.
        submit(reset, "123456", "ab12");
        assertEquals("密码不能小于8位", ShadowToast.getTextOfLatestToast());
        submit(reset, "123456", "abcdefgh");
        assertEquals("密码必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        // Gives any request a chance to arrive. None may reach 6036 for passwords refused on the
        // device.
        session.idleFor(200);
        assertFalse(session.server.calls().contains("6036"));

        // A well-formed password with a code that was never sent passes the local rules and is
        // refused by the server. The screen stays open.
        submit(reset, "123456", "abcd1234");
        session.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000, "code refused");
        assertFalse(reset.isFinishing());
    }
}
