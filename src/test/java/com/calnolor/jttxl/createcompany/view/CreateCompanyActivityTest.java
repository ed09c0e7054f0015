package com.calnolor.jttxl.createcompany.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Registering a company, opened as the "register or log in" screen opens it after a login answer
 * -1024 (the number belongs to no company): the phone number, the session id of that answer as
 * the password, and the answer's cities.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCompanyActivityTest {

    /**
     * The same number goes into the server's session row and the intent; the registration pairs
     * them by number.
     */
    private static final String TEL = "13900000009";

    @Rule
    public AppSession session = AppSession.server();

    private CreateCompanyActivity screen;

    @Before
    public void setUp() {
        // what the -1024 login answer leaves: the server's session for the number, the app's copy
        JSONObject loginSession = new JSONObject();
        // This sessionId must equal the "password" extra and the app's temporary text, or the
        // answer no longer matches the server's session.
        loginSession.put("sessionId", "reg-session-1");
        loginSession.put("telNum", TEL);
        session.server.store().table("loginSessions").add(loginSession);
        VWeChatApplication.getInstance().setTemporaryText("reg-session-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCompanyActivity.class);
        intent.putExtra("phone_num", TEL);
        intent.putExtra("password", "reg-session-1");
        // Two cities are offered; fill() picks index 1, so the city field ends as 芜湖.
        intent.putStringArrayListExtra("cities", new ArrayList<String>(Arrays.asList("合肥", "芜湖")));
        screen = Robolectric.buildActivity(CreateCompanyActivity.class, intent).setup().get();
    }

    private void fill(String user) {
        EditText userEdit = (EditText) screen.findViewById(R.id.company_user);
        userEdit.requestFocus();
        userEdit.setText(user);
        // Moving focus off the user field fills the company name from it: "王五" becomes "王五的".
        screen.findViewById(R.id.company_name).requestFocus();
        screen.findViewById(R.id.company_city).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(cities).clickOnItem(1);
    }

    @Test
    public void createsTheCompanyAndLogsIn() {
        fill("王五");
        assertEquals("王五的", ((EditText) screen.findViewById(R.id.company_name)).getText().toString());
        assertEquals("芜湖", ((EditText) screen.findViewById(R.id.company_city)).getText().toString());
        assertTrue(screen.findViewById(R.id.company_create).isEnabled());
        screen.findViewById(R.id.company_create).performClick();
        // Each poll drains every started activity, because others may come before the home screen;
        // waits up to 20000 ms.
        session.idleUntil(() -> {
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An implicit intent has no component, so it is skipped instead of dereferenced.
                if (next.getComponent() != null
                        && HomeTabHostAcitivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }, 20000, "the main screen after the registration");
        assertEquals(TEL, LoginUtil.getCurrentUserName());
        // The stored company name is the prefilled "王五的" with "体验集团" appended.
        assertEquals("王五的体验集团", LoginUtil.findCurrentEnterpriseInfo().getCompanyName());
        assertEquals("王五", LoginUtil.getCurrentVwtUsername());
    }

    @Test
    public void aNumberAlreadyInACompanyIsSentToTheLogin() {
        JSONObject member = new JSONObject();
        // Copy an existing member and rebind it to TEL under a new id, so the number already
        // belongs to a company when create runs.
        member.putAll(session.server.store().find("members", "id", "m1002"));
        member.put("id", "m2001");
        member.put("telNum", TEL);
        session.server.store().table("members").add(member);
        fill("王五");
        screen.findViewById(R.id.company_create).performClick();
        session.idleUntil(() -> "该号码已加入集团，请直接登录".equals(ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        // Only activities started by this screen are read here, not those of the whole
        // application.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theUserNameIsRequired() {
        screen.findViewById(R.id.company_create).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        // With no user name the check stops locally: no server call is made at all.
        assertTrue(session.server.calls().isEmpty());
    }
}
