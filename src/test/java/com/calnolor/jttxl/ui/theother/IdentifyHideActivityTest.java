package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** 隐藏身份 (设置 -> IdentifyHideActivity) for the seed user in two companies (seed-second-company.json) */
@RunWith(RobolectricTestRunner.class)
public class IdentifyHideActivityTest {

    /**
     * This session is not logged in yet, so the extra seed data can be loaded before login.
     */
    @Rule
    public AppSession session = AppSession.server();

    @Before
    public void logInAsAMemberOfTwoCompanies() {
        // Loaded before login, so the session starts as a member of two companies.
        session.server.store().load(new File("stubs/standin/appserver/seed-second-company.json"));
        session.homeIntent = session.login(AppSession.TEL, AppSession.PASSWORD);
    }

    /**
     * A null convertView makes the adapter build a fresh row on each call, so a row read here
     * reflects the stored state at that moment.
     */
    private static View row(ListView list, int position) {
        // position 0 is the list's header
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> drawer(HomeTabHostAcitivity home) {
        return AppSession.shows(home.findViewById(R.id.left_drawer_list));
    }

    @Test
    public void aCheckedCompanyLeavesTheDrawerAndUncheckingForgetsIt() {
        ActivityController<HomeTabHostAcitivity> controller = session.home();
        HomeTabHostAcitivity home = controller.get();
        assertTrue(drawer(home).toString(), drawer(home).contains("星河云科技有限公司"));

        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        IdentifyHideActivity hide = MoreActivityNewTest.open(more, R.id.identify_hide, IdentifyHideActivity.class);
        ListView list = hide.findViewById(R.id.identify_list);
        // One header plus one row per company gives 3.
        assertEquals(3, list.getAdapter().getCount());

        // the current member's own row has no box; the other company's row has one, unchecked
        View own = row(list, 1);
        View other = row(list, 2);
        assertTrue(AppSession.shows(own).toString(), AppSession.shows(own).contains("星河数据有限公司/总经理办公室"));
        assertTrue(AppSession.shows(other).toString(), AppSession.shows(other).contains("星河云科技有限公司/市场部"));
        assertEquals(View.GONE, own.findViewById(R.id.checkBox).getVisibility());
        CheckBox box = other.findViewById(R.id.checkBox);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertFalse(box.isChecked());

        // Checking hides that company at once: the drawer of the home screen opened earlier loses
        // it without being rebuilt.
        box.performClick();
        assertTrue(box.isChecked());
        assertTrue(LoginUtil.isHiddenCrop("m2001"));
        assertFalse(drawer(home).toString(), drawer(home).contains("星河云科技有限公司"));
        assertTrue(drawer(home).toString(), drawer(home).contains("星河数据有限公司"));
        // shown checked again when the screen is opened anew
        IdentifyHideActivity again = Robolectric.buildActivity(IdentifyHideActivity.class).setup().get();
        ListView againList = again.findViewById(R.id.identify_list);
        assertTrue(((CheckBox) row(againList, 2).findViewById(R.id.checkBox)).isChecked());

        // Unchecking the only hidden company must leave the stored id list completely empty.
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(LoginUtil.isHiddenCrop("m2001"));
        assertEquals("", LoginUtil.getHiddenCropIds());
    }
}
