package com.calnolor.jttxl.ui.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.address.weixin.MapActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinAddressActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinAddressMapActivity;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.ui.theother.StartPageActivity;
import com.calnolor.jttxl.view.NoScrollViewPager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Contacts tab of the main screen after a login, with the address book synced from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class AddressMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private static List<String> rows(WeixinAddressActivity page) {
        List<String> names = new ArrayList<String>();
        android.widget.ListAdapter adapter = page.listView.getAdapter();
        // A missing adapter gives an empty list rather than failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((WeixinInfo) adapter.getItem(i)).getMemberName());
        }
        return names;
    }

    /** the main screen after the login, its first address-book check done, on the Contacts tab */
    private AddressMainActivity contactsTab() {
        HomeTabHostAcitivity home = session.home().get();
        // the first start shows the start page; its result lets the main screen check the address book
        for (Intent next; (next = shadowOf((Activity) home).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && StartPageActivity.class.getName().equals(next.getComponent().getClassName())) {
                shadowOf((Activity) home).receiveResult(next, Activity.RESULT_OK, null);
            }
        }
        session.idleFor(1000);
        // Tab 1 is Contacts.
        home.getTabHost().setCurrentTab(1);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        assertTrue(String.valueOf(tab), tab instanceof AddressMainActivity);
        final WeixinAddressActivity page = directory((AddressMainActivity) tab);
        // The company name comes from the server's address-book data; its row appearing means the
        // sync reached the directory.
        session.idleUntil(() -> rows(page).contains("星河数据有限公司"), 20000, "the synced company in the directory");
        return (AddressMainActivity) tab;
    }

    /** the directory's background queries post to its screen: let them land in this test, not in the next one */
    @After
    public void letBackgroundQueriesDeliver() {
        AddressFixture.settle();
    }

    private static WeixinAddressActivity directory(AddressMainActivity tab) {
        return (WeixinAddressActivity) tab.getLocalActivityManager().getActivity("EnterpriseActivity");
    }

    @Test
    public void contactsTabShowsTheSyncedCompany() {
        AddressMainActivity tab = contactsTab();
        assertEquals("通讯录", ((TextView) tab.findViewById(R.id.detail_title)).getText().toString());
        // Company first, then the fixed entries in this order.
        assertEquals(Arrays.asList("星河数据有限公司", "我的部门", "我的群组", "我的收藏", "个人通讯录备份", "企业黄页"),
                rows(directory(tab)));
    }

    /** a company with the map switched on (setting "2" of 110160): the map page, and a touched department */
    @Test
    public void theCompanyMapLeadsIntoADepartment() throws Exception {
        JSONObject settings = new JSONObject();
        settings.put("memberId", "m1001");
        settings.put("corpId", "10001");
        // Setting key "2" with a value switches the company map on for m1001 in corp 10001.
        settings.put("2", "企业地图");
        session.server.store().table("userSettings").add(settings);
        AddressMainActivity tab = contactsTab();
        // private1button becomes visible once the map mode is applied.
        session.idleUntil(() -> tab.findViewById(R.id.private1button).getVisibility() == View.VISIBLE, 10000, "the map mode");
        NoScrollViewPager pager = (NoScrollViewPager) tab.findViewById(R.id.pager123);
        assertEquals(0, pager.getCurrentItem());
        MapActivity map = (MapActivity) tab.getLocalActivityManager().getActivity("MapActivity");
        WebView web = (WebView) map.findViewById(R.id.service_web);
        // The map page is loaded with the current member id as FromUserId.
        assertEquals(session.server.url() + "h5/html/svgmap/index.html?FromUserId=m1001", shadowOf(web).getLastLoadedUrl());
        // the screen is laid out and drawn, as on a device
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the map page calls its bridge with the department touched
        Object bridge = shadowOf(web).getJavascriptInterface("vwtNativeJs");
        Method gotoSubOrg = bridge.getClass().getMethod("gotoSubOrg", String.class);
        // getMethod finds public methods only, but the bridge's class may be non-public;
        // setAccessible lets invoke run regardless.
        gotoSubOrg.setAccessible(true);
        gotoSubOrg.invoke(bridge, "d120");
        WeixinAddressMapActivity page = (WeixinAddressMapActivity) tab.getLocalActivityManager().getActivity("MyEnterpriseActivity");
        // Pager page 2 holds the department list opened from the map.
        session.idleUntil(() -> pager.getCurrentItem() == 2 && rows(page).contains("吴芳"), 10000, "综合部 from the map");
        assertEquals(Arrays.asList("周明", "吴芳"), rows(page));
        // the back key leads from the department to the map again
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        session.idleUntil(() -> pager.getCurrentItem() == 0, 10000, "the map again");
    }

    @Test
    public void theSearchBoxFindsAMemberAndOpensTheCard() {
        AddressMainActivity tab = contactsTab();
        final WeixinAddressActivity page = directory(tab);
        tab.findViewById(R.id.ll_topsearch).performClick();
        // by the pinyin of the name, which the server sends with each member
        ((EditText) tab.findViewById(R.id.search_text)).setText("wufang");
        // the directory searches half a second after the last key
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        session.idleUntil(() -> rows(page).contains("吴芳"), 10000, "the search result");
        // Row 0 has no member name, so the member found is at position 1.
        assertEquals(Arrays.asList(null, "吴芳"), rows(page));
        page.listView.performItemClick(null, 1, 1);
        Intent card = shadowOf(page).getNextStartedActivity();
        assertEquals(WeixinDetailsActivity.class.getName(), card.getComponent().getClassName());
        // The card is opened for 吴芳's member id.
        assertEquals("m1003", card.getStringExtra("memberId"));
    }
}
