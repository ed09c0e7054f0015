package com.calnolor.jttxl.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.address.AddressMainActivity;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.appserver.AppServer;
import standin.appserver.Reply;
import standin.appserver.handlers.AdminHandlers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class HomeTabHostAcitivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    // Drains every activity the application has started so far. A call also empties the queue, so
    // tests call it once before an action to drop earlier starts.
    private static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.add(next);
        }
        return out;
    }

    // Only explicit intents can match. Intents with no component are skipped.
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
        // The index order 0 to 3 ties each tab to its screen class and its title.
        Class<?>[] screens = {IMMainActivity.class, AddressMainActivity.class, WorkGridActivity.class, MeActivityNew.class};
        String[] titles = {"消息", "通讯录", "工作台", "我的"};
        assertEquals(4, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 4; i++) {
            tabs.setCurrentTab(i);
            Activity tab = home.getLocalActivityManager().getCurrentActivity();
            assertEquals(screens[i], tab.getClass());
            // Each tab's activity runs as a child of the main screen.
            assertEquals(home, tab.getParent());
            assertEquals(titles[i], ((TextView) tabs.getTabWidget().getChildTabViewAt(i)
                    .findViewById(R.id.main_activity_tab_text)).getText().toString());
        }
        // The current tab is the last one set (3, 我的), which shows the user's name.
        assertTrue(AppSession.shows(tabs.getCurrentView()).contains("林晓"));

        home.openDrawer();
        List<String> drawer = AppSession.shows(home.findViewById(R.id.left_drawer_list));
        assertTrue(drawer.toString(), drawer.contains("星河数据有限公司"));
        assertTrue(drawer.toString(), drawer.contains("13800000001 / 6001"));
        assertTrue(drawer.toString(), drawer.contains("总经理办公室"));

        // Drops the starts made during setup, so only the click's start is checked.
        started();
        home.findViewById(R.id.slider_setting_ll).performClick();
        assertTrue(opened(started(), MoreActivityNew.class));
    }

    // Skips other for-result starts until the StartPageActivity one. Fails with "no splash" if the
    // queue runs out first.
    private static ShadowActivity.IntentForResult nextSplash(Activity home) {
        ShadowActivity.IntentForResult splash;
        do {
            splash = shadowOf(home).getNextStartedActivityForResult();
            assertNotNull("no splash", splash);
        } while (splash.intent.getComponent() == null
                || !StartPageActivity.class.getName().equals(splash.intent.getComponent().getClassName()));
        assertEquals(996, splash.requestCode);
        return splash;
    }

    /**
     * first start of this version: the splash (request 996) showing the company's own start picture
     * (downloaded at login from its logo address) with 跳过; after it the version check; later starts show
     * the company's picture again; the login also kept the company's reserve fields (6010)
     */
    @Test
    public void firstStartShowsTheCompanysSplashThenChecksTheVersion() {
        // The picture is stored per company under splashDir, here for corp 10001. It is fetched in
        // the background after the login, so the test waits for the file.
        File picture = new File(HomeTabHostAcitivity.splashDir + "/10001/splash_pic.jpg");
        session.idleUntil(picture::exists, 10000, "the company's start picture");
        started();
        HomeTabHostAcitivity first = session.home().get();
        ShadowActivity.IntentForResult splash = nextSplash(first);
        // The default is false, so a missing extra fails this check.
        assertTrue(splash.intent.getBooleanExtra("showCountdown", false));
        StartPageActivity page = Robolectric.buildActivity(StartPageActivity.class, splash.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.start_page_iv)).getDrawable()).getBitmap();
        assertEquals(36, shown.getWidth());
        assertEquals(View.VISIBLE, page.findViewById(R.id.start_page_skip_tv).getVisibility());

        // Counted before the splash result is delivered, so the wait detects the version check
        // that the result triggers.
        int checks = count("1102");
        // The splash's result is handed to the main screen by hand, since the splash screen is
        // never run to its end.
        shadowOf((Activity) first).receiveResult(splash.intent, Activity.RESULT_OK, null);
        session.idleUntil(() -> count("1102") > checks, 10000, "version check after the splash");
        session.idleUntil(() -> first.getSharedPreferences("CUSTOM_FIELD", Context.MODE_PRIVATE).getString("infostr", "").contains("工龄"),
                10000, "the company's reserve fields");

        // A second main screen from the same intent stands for a later start.
        HomeTabHostAcitivity later = Robolectric.buildActivity(HomeTabHostAcitivity.class, session.homeIntent).setup().get();
        assertTrue(nextSplash(later).intent.getBooleanExtra("showCountdown", false));
    }

    /** a company without its own start picture: a plain splash without 跳过, later starts go straight to the version check */
    @Test
    public void withoutACompanyPictureLaterStartsCheckTheVersion() {
        // An empty logo means the company has no start picture. The user logs in again so the new
        // login reply carries it.
        session.server.store().find("companies", "corpId", "10001").put("logo", "");
        session.homeIntent = session.login(AppSession.TEL, AppSession.PASSWORD);
        started();
        HomeTabHostAcitivity first = session.home().get();
        // The default is true, so only an explicit false passes.
        assertFalse(nextSplash(first).intent.getBooleanExtra("showCountdown", true));

        // Counted before the later start, so the wait below sees the check that this start makes.
        int checks = count("1102");
        started();
        Robolectric.buildActivity(HomeTabHostAcitivity.class, session.homeIntent).setup();
        // A later start without a company picture opens no splash at all.
        assertFalse(opened(started(), StartPageActivity.class));
        session.idleUntil(() -> count("1102") > checks, 10000, "version check of a later start");
    }

    // Saves one chat-list row plus one incoming message for it. The uuid listId+time keeps
    // messages of different chats apart.
    private static void chat(MessageManager mm, String me, String listId, String name, long time, String text) {
        ChatListInfo row = new ChatListInfo();
        row.setListID(listId);
        row.setLoginNum(me);
        row.setSenderId(name);
        row.setSenderName(name);
        row.setReserve1(me);
        row.setReserve2(me);
        row.setType("2");
        row.setIsType("1");
        row.setIsDel("false");
        row.setIsRead("1");
        row.setLastTime(time + "");
        row.setReserve3(time + "");
        mm.saveChatListInfo(row);
        ChatEntity e = new ChatEntity();
        e.setListId(listId);
        e.setLoginNum(me);
        e.setUuid(listId + time);
        e.setChatTime(time + "");
        e.setTvInfoTime(time + "");
        e.setReserve3("1");
        e.setContent(text);
        e.setName(name);
        e.setNameId("m1002");
        e.setIsComeMsg("true");
        e.setState("true");
        e.setReserve1("200");
        mm.saveChatEntity(e);
    }

    /** the member's pinned service numbers (9009, asked at the start) come first in the Messages tab */
    @Test
    public void pinnedServiceNumbersLeadTheMessagesTab() {
        ImTestSupport.freshChatState();
        String me = LoginUtil.getCurrentMemberId();
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        // The service chat is one minute older than the group chat. Ordering by time alone would
        // put 项目组 first, so only the pin can put 请假审批 on top.
        long now = System.currentTimeMillis();
        chat(mm, me, "app101", "请假审批", now - 60000, "您有一条待审批");
        chat(mm, me, "77", "项目组", now, "周会改到三点");
        // The pin record must name the current member (m1001) and the same service number as the
        // seeded chat, app101.
        session.server.store().table("serviceTops").add(JSON.parseObject(
                "{\"memberId\": \"m1001\", \"serviceNo\": \"app101\", \"isTop\": 1, \"isOpen\": 1, \"sort\": 1}"));
        HomeTabHostAcitivity home = session.home().get();
        session.idleUntil(() -> count("9009") > 0, 10000, "the service-number settings");
        session.idleFor(500);
        home.getTabHost().setCurrentTab(0);
        ListView list = home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.lv_list);
        // Waits for exactly two rows, so neither chat is missing when the order is checked.
        session.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000, "two chats");
        assertEquals("请假审批", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_sender)).getText().toString());
        assertEquals("项目组", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_sender)).getText().toString());
    }

    /** with the server gone the main screen still opens; its background requests fail quietly */
    @Test
    public void opensWithoutTheServer() {
        // Stopped before the main screen starts, so every request it makes fails.
        session.server.stop();
        HomeTabHostAcitivity home = session.home().get();
        session.idleFor(1500);
        // Failing requests must neither close the screen nor stop the four tabs from being built.
        assertFalse(home.isFinishing());
        assertEquals(4, home.getTabHost().getTabWidget().getTabCount());
        assertEquals(IMMainActivity.class, home.getLocalActivityManager().getCurrentActivity().getClass());
    }

    /** the main screen of a new version shows what's new until the user closes it */
    @Test
    public void showsWhatsNewOfTheVersionUntilClosed() {
        HomeTabHostAcitivity home = session.home().get();
        session.idleFor(500);
        DialogFragment features = (DialogFragment) home.getFragmentManager().findFragmentByTag("");
        assertNotNull(features);
        assertTrue(features.getDialog().isShowing());
        features.getDialog().findViewById(R.id.close).performClick();
        session.idleFor(200);
        assertFalse(features.isAdded());
        // A second main screen opened after closing the dialog shows no what's-new.
        HomeTabHostAcitivity again = session.home().get();
        session.idleFor(500);
        assertEquals(null, again.getFragmentManager().findFragmentByTag(""));
    }

    /** a manager-flag reply (FLOWCARD11) that is not JSON, as a proxy's error page: the member is no manager */
    @Test
    public void aManagerFlagReplyThatIsNotJsonCountsAsNoManager() {
        // register is static, so this handler outlives the test. The finally block registers the
        // default handlers again.
        AppServer.register("FLOWCARD11", request -> Reply.raw(200, "text/html",
                "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8)));
        try {
            HomeTabHostAcitivity home = session.home().get();
            // Waits until the flag is stored at all. It is then read with default true, so only a
            // stored false passes.
            session.idleUntil(() -> home.getSharedPreferences("config", Context.MODE_PRIVATE).contains("isUserManager"), 10000,
                    "the manager flag");
            assertFalse(home.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isUserManager", true));
            assertFalse(home.isFinishing());
        } finally {
            new AdminHandlers().register();
        }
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
