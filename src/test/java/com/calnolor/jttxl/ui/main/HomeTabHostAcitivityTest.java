package com.calnolor.jttxl.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.workplatform.WorkGridActivity;
import com.calnolor.jttxl.ui.setting.MeActivityNew;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;
import com.calnolor.jttxl.ui.theother.StartPageActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class HomeTabHostAcitivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(next);
        }
        return out;
    }

    private static boolean opened(List<Intent> intents, Class<?> screen) {
        for (Intent i : intents) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void opensItsFourTabsAndTheDrawerWithTheUsersCompany() {
        HomeTabHostAcitivity home = session.home().get();
        session.idleFor(500);
        TabHost tabs = home.getTabHost();
        Class<?>[] screens = {IMMainActivity.class, AddressMainActivity.class, WorkGridActivity.class, MeActivityNew.class};
        String[] titles = {"消息", "通讯录", "工作台", "我的"};
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            Activity tab = home.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], tab.getClass());
            assertEquals(home, tab.getParent());
            assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.main_activity_tab_text)).getText().toString());
        }
        assertTrue(AppSession.shows(tabs.getCurrentView()).contains("林晓"));

        home.openDrawer();
        List<String> drawer = AppSession.shows(home.findViewById(R.id.left_drawer_list));
        assertTrue(drawer.toString(), drawer.contains("星河数据有限公司"));
        assertTrue(drawer.toString(), drawer.contains("13800000001 / 6001"));
        assertTrue(drawer.toString(), drawer.contains("总经理办公室"));

        started();
        home.findViewById(R.id.slider_setting_ll).performClick();
        assertTrue(opened(started(), MoreActivityNew.class));
    }

    /** first start of this version: the splash (request 996); after it and on later starts: the version check */
    @Test
    public void firstStartShowsTheSplashThenChecksTheVersion() {
        started();
        HomeTabHostAcitivity first = session.home().get();
        ShadowActivity.IntentForResult splash;
        do {
            splash = shadowOf((Activity) first).getNextStartedActivityForResult();
            assertNotNull("no splash", splash);
        } while (splash.intent.getComponent() == null
                || !StartPageActivity.class.getName().equals(splash.intent.getComponent().getClassName()));
        assertEquals(StartPageActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(996, splash.requestCode);
        assertFalse(splash.intent.getBooleanExtra("showCountdown", true));

        int checks = count("1102");
        shadowOf((Activity) first).receiveResult(splash.intent, Activity.RESULT_OK, null);
        session.idleUntil(() -> count("1102") > checks, 10000, "version check after the splash");

        started();
        Robolectric.buildActivity(HomeTabHostAcitivity.class, session.homeIntent).setup();
        assertFalse(opened(started(), StartPageActivity.class));
        session.idleUntil(() -> count("1102") > checks + 1, 10000, "version check of a later start");
    }

    /** with the server gone the main screen still opens; its background requests fail quietly */
    @Test
    public void opensWithoutTheServer() {
        session.server.stop();
        HomeTabHostAcitivity home = session.home().get();
        session.idleFor(1500);
        assertFalse(home.isFinishing());
        assertEquals(4, home.getTabHost().getTabWidget().getTabCount());
        assertEquals(IMMainActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
    }

    private int count(String functionId) {
        int n = 0;
        for (String call : session.server.calls()) {
            if (call.equals(functionId)) {
                n++;
            }
        }
        return n;
    }
}
