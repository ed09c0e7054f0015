package com.calnolor.jttxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * The program's start, as the README's start command runs it: the launcher (GuideActivity, behind
 * the signature check's dialog), the login screen against the stand-in server, the main screen
 * with its four tabs and its drawer. Prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class StartTest {

    @Rule
    public AppSession session = AppSession.server();

    @Test
    public void startsFromTheLauncherThroughLoginToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest's MAIN/LAUNCHER filter, so the test fails if
        // another activity becomes the launcher.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0);
        assertEquals(GuideActivity.class.getName(), launcher.activityInfo.name);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, launcher.activityInfo.name)).setup().get();
        // GuideActivity shows the signature check's dialog on start. It is only checked and left
        // open.
        AlertDialog signature = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(signature.isShowing());
        print("GuideActivity (launcher)", AppSession.shows(guide.getWindow().getDecorView()));
        print("  dialog", AppSession.shows(signature.getWindow().getDecorView()));

        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        print("GuideActivity page 3", AppSession.shows(guide.findViewById(R.id.guide_login)));
        guide.findViewById(R.id.btn_login).performClick();
        Intent loginIntent = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        // Logs in from the Intent the guide started, so LoginActivity gets that Intent's extras.
        Intent homeIntent = session.login(loginIntent, AppSession.TEL, AppSession.PASSWORD);
        print("LoginActivity", AppSession.shows(session.loginScreen.getWindow().getDecorView()));

        // setup() runs through onResume. The RealTabs shadows start each tab's activity as a real
        // child.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class, homeIntent).setup().get();
        session.idleFor(1000);
        TabHost tabs = home.getTabHost();
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            // Switching to a tab starts or resumes its activity. The idle lets that activity's
            // loading run before its views are read.
            tabs.setCurrentTab(i);
            session.idleFor(300);
            String title = ((TextView) tabs.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.main_activity_tab_text)).getText().toString();
            print("HomeTabHostAcitivity tab " + title + " ("
                    + home.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName() + ")",
                    AppSession.shows(tabs.getCurrentView()));
        }
        // The idle lets the drawer list fill before it is read.
        home.openDrawer();
        session.idleFor(300);
        List<String> drawer = AppSession.shows(home.findViewById(R.id.left_drawer_list));
        print("HomeTabHostAcitivity drawer", drawer);
        // The drawer must show the seed user's company.
        assertTrue(drawer.toString(), drawer.contains("星河数据有限公司"));
        print("stand-in server", session.server.log());
        print("stand-in sign-in server", session.server.sso().calls());
    }

    private static void print(String screen, List<String> shows) {
        System.out.println("== " + screen + ": " + String.join(" | ", shows));
    }
}
