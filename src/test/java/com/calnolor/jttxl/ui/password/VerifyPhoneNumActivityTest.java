package com.calnolor.jttxl.ui.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.createcompany.view.CreateCompanyActivity;
import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** SMS-code login: GuideActivity 短信验证码登录 -> VerifyPhoneNumActivity -> SmsCodeActivity (6030, 6032) */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNumActivityTest {

    @Rule
    public AppSession session = AppSession.server();

    /**
     * Intents that next() passes over are kept here.
     */
    private final List<Intent> started = new ArrayList<>();

    /** the next started screen of that class (others started meanwhile are kept in started) */
    private Intent next(Class<?> screen) {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] found = new Intent[1];
        session.idleUntil(() -> {
            Intent i;
            // Draining stops once a match is found, so later starts stay queued for the next call.
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                } else {
                    started.add(i);
                }
            }
            return found[0] != null;
        }, 15000, screen.getSimpleName());
        return found[0];
    }

    private VerifyPhoneNumActivity fromTheGuide() {
        // Page 2 of the guide holds the login buttons. Child 1 is taken as 短信验证码登录.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        ((ViewGroup) guide.findViewById(R.id.guide_login)).getChildAt(1).performClick();
        Intent intent = next(VerifyPhoneNumActivity.class);
        assertEquals("1", intent.getStringExtra("type"));
        return Robolectric.buildActivity(VerifyPhoneNumActivity.class, intent).setup().get();
    }

    /** number -> code screen (the code is sent) -> code typed in and checked */
    private SmsCodeActivity enterCode(String tel, boolean right) {
        VerifyPhoneNumActivity phone = fromTheGuide();
        ((EditText) phone.findViewById(R.id.verify_phonenum_et)).setText(tel);
        phone.findViewById(R.id.to_verifycode_btn).performClick();
        SmsCodeActivity code = Robolectric.buildActivity(SmsCodeActivity.class, next(SmsCodeActivity.class)).setup().get();
        session.idleUntil(() -> session.server.store().find("smsCodes", "telNum", tel) != null, 15000, "code sent");
        String sent = session.server.store().find("smsCodes", "telNum", tel).getString("code");
        ((EditText) code.findViewById(R.id.code_et)).setText(right ? sent : sent.equals("000000") ? "111111" : "000000");
        // The submit button must be enabled once a code is typed.
        assertTrue(code.findViewById(R.id.submit_btn).isEnabled());
        code.findViewById(R.id.submit_btn).performClick();
        return code;
    }

    @Test
    public void smsCodeLoginOpensTheMainScreen() {
        enterCode(AppSession.TEL, true);
        Intent judge = next(JudgeIsLoginOrRegist.class);
        // A registered number reaches the judge screen with isRegist true, which offers 直接进入.
        assertTrue(judge.getBooleanExtra("isRegist", false));
        JudgeIsLoginOrRegist enter = Robolectric.buildActivity(JudgeIsLoginOrRegist.class, judge).setup().get();
        assertTrue(AppSession.shows(enter.getWindow().getDecorView()).contains("直接进入"));
        enter.findViewById(R.id.judge_btn).performClick();
        assertNotNull(next(HomeTabHostAcitivity.class));
        assertEquals("m1001", LoginUtil.getCurrentMemberId());
        assertTrue(session.server.calls().contains("9006"));
    }

    @Test
    public void wrongCodeIsRefused() {
        SmsCodeActivity code = enterCode(AppSession.TEL, false);
        session.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 15000, "refusal");
        assertTrue(!code.isFinishing());
    }

    @Test
    public void numberWithoutACompanyGoesOnToCreateOne() {
        // This number belongs to no company, so a right code leads to creating one instead of
        // logging in.
        enterCode("13900000009", true);
        Intent create = next(CreateCompanyActivity.class);
        assertNotNull(create);
        assertEquals("", LoginUtil.getCurrentUserName());
    }

    @Test
    public void badNumbersAreAskedAgain() {
        VerifyPhoneNumActivity phone = fromTheGuide();
        ((EditText) phone.findViewById(R.id.verify_phonenum_et)).setText("12345");
        phone.findViewById(R.id.to_verifycode_btn).performClick();
        assertTrue(AppSession.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains("手机号码格式不正确，请重新输入"));
        // The format check happens on the device: the server receives no call at all.
        assertTrue(session.server.calls().isEmpty());
    }
}
