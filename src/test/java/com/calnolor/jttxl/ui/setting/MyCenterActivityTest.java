package com.calnolor.jttxl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The personal centre (Me tab → profile card) and editing one field of the profile. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /** MeActivityNew's profile card starts it with no extras (the main screen has synced the address book). */
    private MyCenterActivity openCentre() {
        // The address book is synced first, as the main screen would have done, because the centre
        // reads the profile from it.
        AddressFixture.sync(session, 1);
        MyCenterActivity centre = Robolectric.buildActivity(MyCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCenterActivity.class)).setup().get();
        // Waits until the name view exists and has text, so every test starts with the profile
        // loaded.
        session.idleUntil(() -> centre.findViewById(R.id.name_txt) != null
                && ((TextView) centre.findViewById(R.id.name_txt)).getText().length() > 0, 10000, "the profile");
        return centre;
    }

    private PersonalDetailSettingActivity edit(MyCenterActivity centre, int rowId) {
        centre.findViewById(rowId).performClick();
        // The centre's own started intent is reused to build the edit screen, so it gets the
        // extras the real row sends.
        Intent intent = shadowOf(centre).getNextStartedActivity();
        assertEquals(PersonalDetailSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PersonalDetailSettingActivity.class, intent).setup().get();
    }

    private JSONObject me() {
        // This is the member record as the server holds it, read back after each save.
        return session.server.store().find("members", "id", "m1001");
    }

    @Test
    public void centreShowsTheProfileAndTheCompanyAdministrator() {
        MyCenterActivity centre = openCentre();
        assertEquals("林晓", ((TextView) centre.findViewById(R.id.name_txt)).getText().toString());
        // The centre must have made the 5009 call by the time the profile shows.
        assertTrue(session.server.calls().contains("5009"));
        session.idleUntil(() -> centre.findViewById(R.id.admin_name) != null, 5000, "the first page");
        assertEquals("林晓", ((TextView) centre.findViewById(R.id.admin_name)).getText().toString());
        assertEquals(AppSession.TEL, ((TextView) centre.findViewById(R.id.admin_number)).getText().toString());
        assertEquals("6001", ((TextView) centre.findViewById(R.id.phone_short)).getText().toString());
    }

    @Test
    public void editingTheNameSavesItOnTheServer() {
        MyCenterActivity centre = openCentre();
        PersonalDetailSettingActivity edit = edit(centre, R.id.name_layout);
        assertEquals("姓名", ((TextView) edit.findViewById(R.id.set_name)).getText().toString());
        EditText content = edit.findViewById(R.id.set_content);
        assertEquals("林晓", content.getText().toString());
        content.setText("林晓晓");
        edit.findViewById(R.id.ok).performClick();
        session.idleUntil(() -> "同步成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the save");
        assertEquals("林晓晓", me().getString("memberName"));
        // Saving the name must leave the other fields, such as the short number, unchanged.
        assertEquals("6001", me().getString("shortNum"));
        // 600 ms is a little more than the half-second delay before the screen closes.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the screen closes half a second later
        assertTrue(edit.isFinishing());
    }

    @Test
    public void signatureGoesAsAReserveField() {
        PersonalDetailSettingActivity edit = edit(openCentre(), R.id.sign_layout);
        ((EditText) edit.findViewById(R.id.set_content)).setText("今天也要加油");
        edit.findViewById(R.id.ok).performClick();
        session.idleUntil(() -> "今天也要加油".equals(me().getString("reserveField10")), 10000, "the signature saved");
    }

    @Test
    public void refusedInvalidAndUnreachableEditsKeepTheScreenOpen() {
        MyCenterActivity centre = openCentre();
        // an empty name is refused by the server
        PersonalDetailSettingActivity edit = edit(centre, R.id.name_layout);
        ((EditText) edit.findViewById(R.id.set_content)).setText("  ");
        edit.findViewById(R.id.ok).performClick();
        session.idleUntil(() -> "审核未通过，请重新修改信息！".equals(ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        assertEquals("林晓", me().getString("memberName"));
        assertFalse(edit.isFinishing());

        // another mobile number must be one
        PersonalDetailSettingActivity other = Robolectric.buildActivity(PersonalDetailSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalDetailSettingActivity.class)
                        .putExtra("type", "其他手机号").putExtra("value", "").putExtra("isNumber", true)
                        .putExtra("isPhoneNum", true)).setup().get();
        ((EditText) other.findViewById(R.id.set_content)).setText("12345");
        // Calls are counted before the click. An unchanged count shows the 5-digit number was
        // refused locally with no request.
        int calls = session.server.calls().size();
        other.findViewById(R.id.ok).performClick();
        assertEquals("请输入正确的其他手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, session.server.calls().size());

        // no server
        session.server.stop();
        ((EditText) edit.findViewById(R.id.set_content)).setText("林小");
        edit.findViewById(R.id.ok).performClick();
        session.idleUntil(() -> "连接异常，请检查网络！".equals(ShadowToast.getTextOfLatestToast()), 10000, "the network error");
        assertFalse(edit.isFinishing());
    }
}
