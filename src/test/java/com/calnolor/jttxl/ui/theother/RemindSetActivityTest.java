package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.util.SPUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** settings that keep their choice: 新消息提醒, 免打扰设置, 自动添加地区号, 弹屏样式 */
@RunWith(RobolectricTestRunner.class)
public class RemindSetActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private static ACache cache() {
        return ACache.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void turningNotificationsOffHidesSoundAndVibrationAndIsKept() {
        RemindSetActivity remind = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
        CheckBox all = remind.findViewById(R.id.checkBox1);
        // Notifications are on by default.
        assertTrue(all.isChecked());
        // Unchecking hides the sound and vibration rows at once and stores "false" under a key
        // starting with the user's phone number.
        all.performClick();
        assertEquals(View.GONE, remind.findViewById(R.id.more_set_voice_remind).getVisibility());
        assertEquals(View.GONE, remind.findViewById(R.id.more_set_shake_remind).getVisibility());
        assertEquals("false", cache().getAsString(AppSession.TEL + "_REMIND_ALL1"));

        // A new screen reads the stored choice, so it starts unchecked with the sound row hidden.
        RemindSetActivity again = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.more_set_voice_remind).getVisibility());
    }

    @Test
    public void doNotDisturbDefaultsToNightAndKeepsTheChoice() {
        RemindSetActivity remind = Robolectric.buildActivity(RemindSetActivity.class).setup().get();
        NoTroubleActivity quiet = MoreActivityNewTest.open(remind, R.id.more_set_msg_disturb, NoTroubleActivity.class);
        // Selection is shown by the background image, not a checked state, so the test compares
        // the resource the background was created from. checkBox2, the night option, is selected
        // by default.
        assertEquals(R.drawable.group_selected,
                shadowOf(quiet.findViewById(R.id.checkBox2).getBackground()).getCreatedFromResId());
        quiet.findViewById(R.id.isopen_allday_relative).performClick();
        // Choosing all day stores both flags, leaving exactly one of them true.
        assertEquals("true", cache().getAsString(AppSession.TEL + "_ALLDAY_RELATIVE"));
        assertEquals("false", cache().getAsString(AppSession.TEL + "_ONLYNIGHT_RELATIVE"));

        NoTroubleActivity again = Robolectric.buildActivity(NoTroubleActivity.class).setup().get();
        assertEquals(R.drawable.group_selected,
                shadowOf(again.findViewById(R.id.checkBox1).getBackground()).getCreatedFromResId());
    }

    @Test
    public void countryCodeIsSavedWithoutThePlusAndMayNotBeBlank() {
        AutoAddCountryNumberActivity country = Robolectric.buildActivity(AutoAddCountryNumberActivity.class).setup().get();
        country.findViewById(R.id.number_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText code = dialog.findViewById(R.id.dialog_edit);
        // The dialog is prefilled with the current code, "+86".
        assertEquals("+86", code.getText().toString());
        // Whitespace only counts as blank and is rejected with a toast.
        code.setText(" ");
        dialog.findViewById(R.id.btn_comfirm).performClick();
        assertEquals("国家码不能为空", ShadowToast.getTextOfLatestToast());
        code.setText("+852");
        dialog.findViewById(R.id.btn_comfirm).performClick();
        // The plus is stripped for storage: "+852" is saved as "852", while the label shows it
        // with the plus.
        assertEquals("852", SPUtils.getString3(country, "country_number"));
        assertEquals("设置您单位通信录号码默认所属的国家代码:+852",
                ((TextView) country.findViewById(R.id.country_number)).getText().toString());

        CheckBox add = country.findViewById(R.id.checkBox1);
        // Reads the current state instead of assuming a default; tapping the row, not the box,
        // toggles it.
        boolean before = add.isChecked();
        country.findViewById(R.id.set_add_number).performClick();
        assertEquals(!before, add.isChecked());
    }

    @Test
    public void callerCardStyleIsChosenAndKept() {
        TanpingSetActivity card = Robolectric.buildActivity(TanpingSetActivity.class).setup().get();
        ChoiceThemeActivity styles = MoreActivityNewTest.open(card, R.id.tanping_theme_rl, ChoiceThemeActivity.class);
        ViewPager pages = styles.findViewById(R.id.id_viewPager);
        // On page 2 the skin choice is hidden.
        pages.setCurrentItem(2);
        assertEquals(View.GONE, styles.findViewById(R.id.skin_select).getVisibility());
        styles.findViewById(R.id.btn_submit).performClick();
        assertEquals("名片样式设置成功", ShadowToast.getTextOfLatestToast());
        // Stored as the page index in text, under the current member id "m1001" followed by
        // "_TP_SKIN".
        assertEquals("2", cache().getAsString("m1001_TP_SKIN"));
        assertTrue(styles.isFinishing());

        ChoiceThemeActivity again = Robolectric.buildActivity(ChoiceThemeActivity.class).setup().get();
        // The reopened screen starts on the stored page.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.id_viewPager)).getCurrentItem());
    }
}
