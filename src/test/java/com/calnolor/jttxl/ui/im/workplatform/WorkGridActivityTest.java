package com.calnolor.jttxl.ui.im.workplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity1;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.androidrn.RNReceiveActivity;
import com.calnolor.jttxl.mail.MailBoundActivity;
import com.calnolor.jttxl.ui.im.announcement.AnnouncementListActivity;
import com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity;
import com.calnolor.jttxl.ui.im.workCircle.WorkCircleActivity;
import com.calnolor.jttxl.ui.im.workplatform.adapter.BannerLoopPlayAdapter;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.jalvilio.sys.WebPlugin;
import com.selririx.sdk.engine.H5Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The workbench: tab 2 of the main screen, its tiles and where they lead. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class WorkGridActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HomeTabHostAcitivity home;

    /** Opens the workbench as the user does: the main screen after the login, then its tab 2. */
    private WorkGridActivity openWorkbench() {
        // The workbench lives in tab 2 of the main screen.
        home = session.home().get();
        home.getTabHost().setCurrentTab(2);
        WorkGridActivity activity = (WorkGridActivity) home.getLocalActivityManager().getCurrentActivity();
        // It must be the main screen's child; taps on its tiles depend on this.
        assertTrue(activity.getParent() == home);
        // Both the 1904 call and the 企业黄页 row are waited for. The row alone could come from cached
        // data.
        session.idleUntil(() -> session.server.calls().contains("1904") && rowNames(activity).contains("企业黄页"),
                15000, "the workbench's app list");
        return activity;
    }

    private static ListAdapter rows(WorkGridActivity work) {
        return ((ListView) work.findViewById(R.id.dragGridTop)).getAdapter();
    }

    private static List<String> rowNames(WorkGridActivity work) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(work).getCount(); i++) {
            // Every item must be a CollectionAppDTO, or this cast fails.
            names.add(((CollectionAppDTO) rows(work).getItem(i)).getName());
        }
        return names;
    }

    private static View row(WorkGridActivity work, String name) {
        int position = rowNames(work).indexOf(name);
        // On failure, the message lists the rows that were there.
        assertTrue(name + " in " + rowNames(work), position >= 0);
        return rows(work).getView(position, null, (ListView) work.findViewById(R.id.dragGridTop));
    }

    private static void drainStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // activities the main screen started on the way
        }
    }

    /** Taps a tile as the user does and returns the screen it starts. */
    private Intent tap(WorkGridActivity work, String name, Class<?> expected) {
        // Drained first, so the next started activity is the one this tap opened.
        drainStarted();
        row(work, name).findViewById(R.id.ll_contaniner).performClick();
        session.idleFor(50);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(name + " opened nothing", started);
        assertEquals(name, expected.getName(), started.getComponent().getClassName());
        return started;
    }

    // Follows are read when the workbench loads, so call this before openWorkbench.
    private void follow(String appId) {
        JSONObject f = new JSONObject();
        f.put("memberId", "m1001");
        f.put("appId", appId);
        session.server.store().table("workAppFollows").add(f);
    }

    @Test
    public void workbenchTabShowsThePresetTilesAndTheUsersApps() {
        WorkGridActivity work = openWorkbench();

        // The 1904 request is made for the logged-in member.
        assertEquals("m1001", session.server.lastRequest("1904").body().getString("userId"));
        assertEquals("工作台", ((TextView) work.findViewById(R.id.title)).getText().toString());
        // the preset tiles first, then the label rows with their apps (the followed 请假审批 under 办公)
        assertEquals(List.of("公告", "任务", "同事圈", "办公", "办公邮箱", "请假审批", "企业应用", "工资条", "健康计步",
                "其他", "企业黄页"), rowNames(work));
        View label = row(work, "企业应用");
        assertEquals("企业应用", ((TextView) label.findViewById(R.id.lable_name)).getText().toString());
        // A label row shows only its label; an app row hides the label.
        assertEquals(View.GONE, label.findViewById(R.id.content).getVisibility());
        View circle = row(work, "同事圈");
        assertEquals("实时查看同事状态、心情", ((TextView) circle.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, circle.findViewById(R.id.lable).getVisibility());
    }

    @Test
    public void tilesOpenTheirScreens() {
        // Without these follows, the 行政服务号 and 移动考勤 tiles are absent.
        follow("sn201");
        follow("apk301");
        WorkGridActivity work = openWorkbench();

        assertEquals(0, tap(work, "同事圈", WorkCircleActivity.class).getIntExtra("position", -1));
        tap(work, "公告", AnnouncementListActivity.class);
        tap(work, "任务", RNReceiveActivity.class);
        tap(work, "办公邮箱", MailBoundActivity.class);
        tap(work, "企业黄页", com.zentezo.yellowpage.main.MainActivity.class);

        // an H5 app opens in the web container with the user's parameters
        Intent h5 = tap(work, "请假审批", ContainerBrowserActivity1.class);
        assertEquals("app101", h5.getStringExtra("app_id"));
        // The user's id and number are appended as query parameters, followed by src=v.
        assertEquals(session.server.url() + "h5/apps/leave/index.html?FromUserId=m1001&FromUserTelNum="
                + AppSession.TEL + "&src=v", h5.getStringExtra("url"));
        // a service number opens its chat, a preset app that isn't installed its detail page
        Intent sn = tap(work, "行政服务号", ServiceNoIMActivity.class);
        assertEquals("sn201", sn.getStringExtra("app_id"));
        assertEquals("corp", sn.getStringExtra("req_type"));
        // Not installed, so it opens the detail page instead of the app.
        assertEquals("apk301", tap(work, "移动考勤", AppDetailActivity.class).getStringExtra("appId"));

        // Drained so that the next started intent is the one from the "+" button.
        drainStarted();
        work.findViewById(R.id.work_add).performClick();
        assertEquals(WorksMainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        work.findViewById(R.id.ll_titlebar_ricon).performClick();
        assertEquals(AppSearchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFieldWorkContainerKnowsTheMembersNumber() {
        // A type 2 app, followed so that its tile is on the workbench.
        session.server.store().table("workApps").add(JSONObject.parseObject(
                "{id:'app103', name:'外勤通', type:2, appLabelId:'1', sort:3, corpId:'10001'}"));
        follow("app103");
        WorkGridActivity work = openWorkbench();

        Intent open = tap(work, "外勤通", com.jalvilio.MainActivity.class);
        com.jalvilio.MainActivity field = Robolectric.buildActivity(com.jalvilio.MainActivity.class, open).setup().get();
        // the portal asks the container for its user
        ((WebPlugin) shadowOf(field.webView).getJavascriptInterface("sshion")).call("SystemPlugin", "getServerUrlInfo", "[]", "c1");
        session.idleFor(50);
        String js = shadowOf(field.webView).getLastLoadedUrl();
        // The answer is JSON inside a JavaScript string, so its quotes arrive escaped as \".
        assertTrue(js, js.contains("\\\"loginno\\\":\\\"" + AppSession.TEL + "\\\""));
    }

    @Test
    public void newPostsInTheWorkCircleShowARedDotUntilOpened() {
        WorkGridActivity work = openWorkbench();
        View dot = row(work, "同事圈").findViewById(R.id.menu_GridView_warn_icon);
        assertEquals(View.GONE, dot.getVisibility());

        // the chat connection announces a new post (netty WorkCirclHandler)
        Intent warn = new Intent("com.calnolor.jttxl.workCircleWarn").putExtra("WORK_TYPE", 1001).putExtra("IS_SHOW", true);
        work.sendBroadcast(warn);
        session.idleFor(50);
        // Fetched again, because a fresh row reflects the adapter's current state; the earlier dot
        // belongs to an old view.
        View shown = row(work, "同事圈");
        assertEquals(View.VISIBLE, shown.findViewById(R.id.menu_GridView_warn_icon).getVisibility());
        assertEquals(View.GONE, row(work, "公告").findViewById(R.id.menu_GridView_warn_icon).getVisibility());
        // The unread flag is kept per member, not only in the view.
        assertTrue(work.workPrefs.hasUnread("m1001"));

        // opening the work circle clears it (its onResume tells the workbench)
        shown.findViewById(R.id.ll_contaniner).performClick();
        // The tap hides the dot at once, before the work circle opens.
        assertEquals(View.GONE, shown.findViewById(R.id.menu_GridView_warn_icon).getVisibility());
        // Only the work circle's onResume clears the stored flag, so the started screen must
        // actually run.
        Robolectric.buildActivity(WorkCircleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        session.idleFor(50);
        assertEquals(View.GONE, row(work, "同事圈").findViewById(R.id.menu_GridView_warn_icon).getVisibility());
        assertFalse(work.workPrefs.hasUnread("m1001"));
    }

    @Test
    public void bannersShowAndOpenTheirPages() {
        WorkGridActivity work = openWorkbench();
        ViewPager pager = (ViewPager) work.findViewById(R.id.home_arousel_viewflow1);
        // two: the seed's workbench banners (type "1"); the Messages tab's 3101 (type "0", one
        // banner) may come in after the workbench's, so the last 3101 tells nothing
        session.idleUntil(() -> pager.getAdapter() != null
                && ((BannerLoopPlayAdapter) pager.getAdapter()).getBannerCount() == 2, 10000, "the banners (3101)");
        assertEquals(View.VISIBLE, work.findViewById(R.id.home_top_arousel_area).getVisibility());
        assertEquals(View.GONE, work.findViewById(R.id.default_pic).getVisibility());
        BannerLoopPlayAdapter banners = (BannerLoopPlayAdapter) pager.getAdapter();

        // a banner with share info opens its page in the web container, which can share it on
        drainStarted();
        ((View) banners.instantiateItem(pager, 0)).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContainerBrowserActivity1.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(
                session.server.url() + "h5/banners/culture.html?FromUserId=m1001&"));
        // 1 lets the web container show its share action.
        assertEquals(1, page.getIntExtra("otherIcon", 0));
        assertEquals("企业文化月", page.getStringExtra("banner_share_title"));
        // The read mark is sent without blocking, so the test waits for the row in bannerReads.
        session.idleUntil(() -> !session.server.store().select("bannerReads", "bannerId", "bn1").isEmpty(),
                10000, "the banner marked read (3102)");

        // the game banner signs in and opens the H5 game
        ((View) banners.instantiateItem(pager, 1)).performClick();
        Intent[] game = new Intent[1];
        // Assigned inside the condition, because the game opens only after its sign-in answers.
        session.idleUntil(() -> (game[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                10000, "the game");
        assertEquals(H5Activity.class.getName(), game[0].getComponent().getClassName());
        assertTrue(game[0].getStringExtra("URL").startsWith("https://game.example/pay/auth/client/ssoAuth.do?token="));
        assertEquals("horizontal", game[0].getStringExtra("ORIENTATION"));
    }
}
