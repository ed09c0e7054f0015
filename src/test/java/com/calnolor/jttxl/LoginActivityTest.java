package com.calnolor.jttxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.appserver.Crypto;
import standin.appserver.Request;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public AppSession session = AppSession.server();

    private LoginActivity typeAndPress(String tel, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(tel);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void passwordLoginStoresTheSessionAndOpensTheMainScreen() {
        session.login(AppSession.TEL, AppSession.PASSWORD);
        assertEquals(AppSession.TEL, LoginUtil.getCurrentUserName());
        EnterpriseInfo company = LoginUtil.findCurrentEnterpriseInfo();
        assertEquals("10001", company.getCorpId());
        assertEquals("m1001", LoginUtil.getCurrentMemberId());
        assertEquals("星河数据有限公司", company.getCompanyName());
        // the password went as its MD5, and the reply's key is the session key of later AES requests
        Request login = session.server.lastRequest("9001");
        assertEquals(Crypto.md5(AppSession.PASSWORD), login.body().getString("password"));
        String key = login.body().getString("aesKey");
        assertEquals(key, AESUtil.getAesKey(RuntimeEnvironment.getApplication(), AppSession.TEL));
        assertEquals(key, session.server.store().sessionKey(AppSession.TEL));
    }

    @Test
    public void refusedLoginsShowTheReasonAndStayOnTheLoginScreen() {
        LoginActivity login = typeAndPress(AppSession.TEL, "wrong");
        session.idleUntil(() -> "密码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 15000, "wrong password");
        assertFalse(login.isFinishing());

        typeAndPress("13900000009", "xh2016");
        session.idleUntil(() -> "该号码尚未开通".equals(ShadowToast.getTextOfLatestToast()), 15000, "unknown number");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", LoginUtil.getCurrentUserName());
    }

    @Test
    public void emptyFieldsAreAskedForWithoutARequest() {
        typeAndPress("", "xh2016");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppSession.shows(dialog.getWindow().getDecorView()).contains("请输入手机号码"));
        typeAndPress(AppSession.TEL, "");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppSession.shows(dialog.getWindow().getDecorView()).contains("请输入密码"));
        session.idleFor(300);
        assertTrue(session.server.calls().isEmpty());
    }
}
