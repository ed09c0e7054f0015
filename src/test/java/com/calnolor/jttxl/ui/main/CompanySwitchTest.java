package com.calnolor.jttxl.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.setting.MeActivityNew;
import com.calnolor.jttxl.ui.setting.MeCustomerManagerActivity;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** the seed user in two companies (stubs/standin/appserver/seed-second-company.json adds 星河云科技有限公司) */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class CompanySwitchTest {

    @Rule
    public AppSession session = AppSession.server();

    @Before
    public void logInAsAMemberOfTwoCompanies() {
        // The second company must be in the store before the login, so that the login reply lists
        // both memberships.
        session.server.store().load(new File("stubs/standin/appserver/seed-second-company.json"));
        session.homeIntent = session.login(AppSession.TEL, AppSession.PASSWORD);
    }

    private int count(String functionId) {
        return (int) session.server.calls().stream().filter(functionId::equals).count();
    }

    // Builds a fresh customer-manager screen on each call, so it reflects the company that is
    // current at that moment.
    private static boolean questionsShown() {
        MeCustomerManagerActivity manager = Robolectric.buildActivity(MeCustomerManagerActivity.class).setup().get();
        return manager.findViewById(R.id.questionTextView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theDrawerSwitchesToTheOtherCompany() {
        HomeTabHostAcitivity home = session.home().get();
        home.getTabHost().setCurrentTab(3);
        MeActivityNew me = (MeActivityNew) home.getLocalActivityManager().getCurrentActivity();
        // Both requests must have arrived. The extra 500 ms lets their replies reach the Me tab's
        // views before the asserts.
        session.idleUntil(() -> count("14101") > 0 && count("6011") > 0, 10000, "privilege and company parameters");
        session.idleFor(500);
        TextView unit = me.findViewById(R.id.me_unitname_tv);
        assertEquals("总经理办公室", unit.getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.special_right).getVisibility());
        assertTrue(!questionsShown());

        home.openDrawer();
        home.onDrawerOpened(home.findViewById(R.id.left_drawer_list));
        ListView drawer = home.findViewById(R.id.left_drawer_list);
        List<String> rows = AppSession.shows(drawer);
        assertTrue(rows.toString(), rows.contains("星河数据有限公司") && rows.contains("星河云科技有限公司"));
        assertTrue(rows.toString(), rows.contains("13800000001 / 7001") && rows.contains("市场部"));

        // These counts are taken before the click, so the wait below only passes on requests made
        // for the newly chosen company.
        int permissions = count("6011");
        int privileges = count("14101");
        // Row 1 of the drawer is taken to be the second membership, the one shown as 13800000001 /
        // 7001.
        View second = drawer.getAdapter().getView(1, null, drawer);
        drawer.performItemClick(second, 1, drawer.getAdapter().getItemId(1));
        // The closed callback follows the click, as it would after a tap. The new company's
        // requests are awaited only after it.
        home.onDrawerClosed(home.findViewById(R.id.left_drawer_list));
        session.idleUntil(() -> count("6011") > permissions && count("14101") > privileges, 10000,
                "the new company's parameters and privilege");
        session.idleFor(500);

        // After the switch, the current member is the second membership's id.
        assertEquals("m2001", LoginUtil.getCurrentMemberId());
        assertEquals("市场部", unit.getText().toString());
        assertEquals(View.VISIBLE, me.findViewById(R.id.special_right).getVisibility());
        assertEquals("云科技VIP会员", ((TextView) me.findViewById(R.id.special_right_text)).getText().toString());
        // 星河云科技 opens the customer manager's questions (company parameter KH_FK)
        assertTrue(questionsShown());
    }

    @Test
    public void settingsOfferTheDesktopShortcutOfTheUsersCompanies() {
        session.idleUntil(() -> count("14110") > 0, 10000, "the shortcut list");
        session.idleFor(300);
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.setshortcut).getVisibility());
        assertTrue(AppSession.shows(more.findViewById(R.id.setshortcut)).toString(),
                AppSession.shows(more.findViewById(R.id.setshortcut)).contains("设置快捷方式"));
    }

    /** an unread chat of the other membership: its drawer row shows the newest message's sender and text */
    @Test
    public void theDrawerShowsTheOtherCompanysUnreadMessage() {
        // Seeds a chat of member m2001, the other membership, with two incoming messages by 周敏.
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        ChatListInfo chat = new ChatListInfo();
        chat.setListID("m2002");
        chat.setLoginNum("m2001");
        chat.setIsDel("false");
        mm.saveChatListInfo(chat);
        String[] texts = {"明天开会", "资料发你了"};
        for (int i = 0; i < texts.length; i++) {
            ChatEntity message = new ChatEntity();
            message.setListId("m2002");
            message.setLoginNum("m2001");
            message.setUuid("u" + i);
            // Times 1000 and 1001 make the second message, 资料发你了, the newest one, and that is the
            // text the row must show.
            message.setChatTime("100" + i);
            message.setTvInfoTime("100" + i);
            message.setName("周敏");
            message.setContent(texts[i]);
            message.setIsComeMsg("true");
            message.setState("false");
            mm.saveChatEntity(message);
        }
        HomeTabHostAcitivity home = session.home().get();
        home.openDrawer();
        home.onDrawerOpened(home.findViewById(R.id.left_drawer_list));
        ListView drawer = home.findViewById(R.id.left_drawer_list);
        // One unread per saved message, so the row's count reads 2.
        session.idleUntil(() -> AppSession.shows(drawer).contains("2"), 10000, "the other company's unread count");
        List<String> rows = AppSession.shows(drawer);
        assertTrue(rows.toString(), rows.contains("周敏:") && rows.contains("资料发你了"));
    }
}
