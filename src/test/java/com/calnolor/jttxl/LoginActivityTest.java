package com.calnolor.jttxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.Signature;
import android.widget.EditText;

import com.calnolor.jttxl.entity.EnterpriseInfo;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.announcement.util.AESUtil;
import com.calnolor.jttxl.ui.password.GetH5Token;
import com.cmcc.hysso.auth.UserInfoStore;
import com.cmcc.hysso.util.PrefsUtil;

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
        // the sign-in SDK gave the token (then the H5 token): no late refusal once its service is unbound
        session.idleFor(300);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("[check 103000, app 103000]", session.server.sso().calls().subList(0, 2).toString());
    }

    @Test
    public void aKeyUpdatedTwoDaysAgoIsRenewedOnceForTheNextToken() {
        session.login(AppSession.TEL, AppSession.PASSWORD);
        session.idleUntil(() -> !LoginUtil.fetchSignToken().isEmpty(), 15000, "H5 token");
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putLong(app, "lastUpdateKsTime" + UserInfoStore.getPassidByUser(app, AppSession.TEL),
                System.currentTimeMillis() - 2 * 86400000L);
        LoginUtil.handleTokenFailure(app);
        new GetH5Token(app);
        // the token comes from the renewed key (updateks), with no second login beside it
        session.idleUntil(() -> !LoginUtil.fetchSignToken().isEmpty(), 15000, "H5 token after the key update");
        session.idleFor(300);
        assertEquals("[check 103000, app 103000, updateks 103000]", session.server.sso().calls().toString());
    }

    @Test
    public void refusedLoginsShowTheReasonAndStayOnTheLoginScreen() {
        // the sign-in server refuses a wrong password and an unknown number (103203, which the SDK
        // reports as 103108): no app server login
        LoginActivity login = typeAndPress(AppSession.TEL, "wrong");
        session.idleUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()), 15000, "wrong password");
        assertFalse(login.isFinishing());
        ShadowToast.reset();

        typeAndPress("13900000009", "xh2016");
        session.idleUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()), 15000, "unknown number");
        assertEquals("[check 103000, app 103203, app 103203]", session.server.sso().calls().toString());
        assertFalse(session.server.calls().contains("9001"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", LoginUtil.getCurrentUserName());
    }

    @Test
    public void anUnreachableServerIsReportedAtOnce() {
        // the version check (1102) gets no answer: the network failure shows without the check's 30 s wait
        ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", "http://127.0.0.1:1/");
        LoginActivity login = typeAndPress(AppSession.TEL, AppSession.PASSWORD);
        session.idleUntil(() -> "访问网络异常".equals(ShadowToast.getTextOfLatestToast()), 10000, "the network failure");
        assertFalse(login.isFinishing());
    }

    @Test
    public void theSignInSdkRefusesAPackageSignedWithAnotherCertificate() {
        // not the certificate registered with the sign-in server: the SDK's own check refuses (102202)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[16])};
        typeAndPress(AppSession.TEL, AppSession.PASSWORD);
        session.idleUntil(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast()), 15000, "refusal");
        assertEquals("[check 103000]", session.server.sso().calls().toString());
        assertFalse(session.server.calls().contains("9001"));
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
