package com.calnolor.jttxl.ui.setting.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebInterfaceService;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding the 139 mailbox of a phone number (web-bridge function 71 of the 139 mail page). */
@RunWith(RobolectricTestRunner.class)
public class VerifyPhoneNum139ActivityTest {

    private static final String MAIL_TEL = "13900001111";

    @Rule
    public AppSession session = AppSession.loggedIn();

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void drainStarted() {
        // The loop body is empty on purpose: each getNextStartedActivity() call removes one
        // intent. This empties the queue, so the next nextStarted() returns the intent under test.
        while (nextStarted() != null) {
        }
    }

    private String sentCode() {
        // The code the server sent to MAIL_TEL, or null until that request has arrived.
        JSONObject sent = session.server.store().find("mail139Codes", "mailtel", MAIL_TEL);
        return sent == null ? null : sent.getString("code");
    }

    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void unboundUserIsLedThroughNumberAndCodeToTheBinding() {
        // the 139 mail page asks function 71; the user has no binding yet
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // Holds the flag and object given to the callback. An array is used because the anonymous
        // class can only capture effectively final locals.
        final Object[] answer = new Object[2];
        WebInterfaceService.getListener().getAppInfoNeedFlagCallBack(71, page, new WebFlagCallback() {
            @Override
            public void willWork(int flag, Object object) {
                answer[0] = flag;
                answer[1] = object;
            }
        });
        session.idleUntil(() -> dialogMessage() != null, 10000, "the not-bound dialog");
        assertEquals("您尚未绑定139邮箱，请先绑定您的邮箱账号", dialogMessage());
        // Earlier starts are cleared so the intent read after the click is the one the dialog
        // caused.
        drainStarted();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleFor(50); // a dialog hands its button clicks on through the main looper
        // Confirming the not-bound dialog answers the page with flag 3.
        assertEquals(3, answer[0]);
        Intent numberIntent = nextStarted();
        assertEquals(VerifyPhoneNum139Activity.class.getName(), numberIntent.getComponent().getClassName());

        VerifyPhoneNum139Activity number = Robolectric.buildActivity(VerifyPhoneNum139Activity.class, numberIntent).setup().get();
        ((EditText) number.findViewById(R.id.verify_phonenum_et)).setText(MAIL_TEL);
        number.findViewById(R.id.to_verifycode_btn).performClick();
        // The number screen finishes as it hands on to the code screen.
        assertTrue(number.isFinishing());
        Intent codeIntent = nextStarted();
        assertEquals(MAIL_TEL, codeIntent.getStringExtra("phoneNum"));

        VerifyCode139Activity code = Robolectric.buildActivity(VerifyCode139Activity.class, codeIntent).setup().get();
        assertEquals(MAIL_TEL, ((TextView) code.findViewById(R.id.verify_code_phone_tv)).getText().toString());
        session.idleUntil(() -> sentCode() != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()),
                10000, "the SMS code");
        // The get-code button stays disabled once a code has been sent.
        assertFalse(code.findViewById(R.id.get_code_btn).isEnabled());
        ((EditText) code.findViewById(R.id.verify_code_et)).setText(sentCode());
        code.findViewById(R.id.to_binding_btn).performClick();
        session.idleUntil(code::isFinishing, 10000, "the binding");
        Intent bound = nextStarted();
        assertEquals(AlreadyBinding139Activity.class.getName(), bound.getComponent().getClassName());
        assertEquals(MAIL_TEL, bound.getStringExtra("bindingNum"));
        // The binding is stored under the logged-in user's number with the mailbox number.
        assertEquals(MAIL_TEL, session.server.store().find("mail139", "vwtTel", AppSession.TEL).getString("mailtel"));
    }

    @Test
    public void numberAndCodeAreChecked() {
        VerifyPhoneNum139Activity number = Robolectric.buildActivity(VerifyPhoneNum139Activity.class,
                new Intent().putExtra("operIsAdd", true)).setup().get();
        number.findViewById(R.id.to_verifycode_btn).performClick();
        assertEquals("请输入手机号码", dialogMessage());
        ((EditText) number.findViewById(R.id.verify_phonenum_et)).setText("1390000");
        number.findViewById(R.id.to_verifycode_btn).performClick();
        assertEquals("手机号码格式不正确，请重新输入", dialogMessage());
        assertFalse(number.isFinishing());

        VerifyCode139Activity code = Robolectric.buildActivity(VerifyCode139Activity.class,
                new Intent().putExtra("phoneNum", MAIL_TEL).putExtra("operIsAdd", true)).setup().get();
        session.idleUntil(() -> sentCode() != null, 10000, "the SMS code");
        code.findViewById(R.id.to_binding_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) code.findViewById(R.id.verify_code_et)).setText("000000".equals(sentCode()) ? "111111" : "000000");
        code.findViewById(R.id.to_binding_btn).performClick();
        session.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        assertFalse(code.isFinishing());
        // A wrong code must store no binding.
        assertNull(session.server.store().find("mail139", "vwtTel", AppSession.TEL));
    }

    @Test
    public void boundNumberIsShownAndCanBeUnbound() {
        JSONObject binding = new JSONObject();
        binding.put("vwtTel", AppSession.TEL);
        binding.put("mailtel", MAIL_TEL);
        // The binding is seeded directly in the server store before any screen opens.
        session.server.store().table("mail139").add(binding);

        // the number screen opened for a bound user (operIsAdd false) hands on to the bound screen
        VerifyPhoneNum139Activity number = Robolectric.buildActivity(VerifyPhoneNum139Activity.class,
                new Intent().putExtra("operIsAdd", false)).setup().get();
        // With a binding and operIsAdd false, the screen finishes during setup.
        assertTrue(number.isFinishing());
        Intent boundIntent = nextStarted();
        assertEquals(AlreadyBinding139Activity.class.getName(), boundIntent.getComponent().getClassName());

        AlreadyBinding139Activity bound = Robolectric.buildActivity(AlreadyBinding139Activity.class, boundIntent).setup().get();
        TextView shown = bound.findViewById(R.id.binding_num_tv);
        // Waits until the number is both visible and filled in, since it arrives from the server
        // after creation.
        session.idleUntil(() -> shown.getVisibility() == View.VISIBLE && MAIL_TEL.equals(shown.getText().toString()),
                10000, "the bound number (getMailAccount)");

        bound.findViewById(R.id.to_clear_banding).performClick();
        assertEquals("请确认是否取消139邮箱的账号绑定？", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the screen, and the server record must then be gone.
        session.idleUntil(bound::isFinishing, 10000, "the unbinding");
        assertNull(session.server.store().find("mail139", "vwtTel", AppSession.TEL));
    }
}
