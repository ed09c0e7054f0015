package com.calnolor.jttxl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Color;
import android.widget.PopupWindow;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.ui.theother.MoreActivityNew;
import com.calnolor.jttxl.util.InitIdentitySetUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The Me tab ("我的", tab 3 of the main screen) after a login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class MeActivityNewTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    // Tab 3 is 我的. The class check makes the cast below fail with a clear message.
    private MeActivityNew openMeTab() {
        HomeTabHostAcitivity home = session.home().get();
        home.getTabHost().setCurrentTab(3);
        Activity tab = home.getLocalActivityManager().getCurrentActivity();
        assertEquals(MeActivityNew.class, tab.getClass());
        return (MeActivityNew) tab;
    }

    // Rows without a me_service_name view are skipped, so only service names are collected.
    private static List<String> serviceNames(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.me_service_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    // Only the application's queue is read. Starts made for a result on an activity are not seen
    // here.
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // Empties the start queue, so the next nextStarted() returns the start caused by the following
    // click.
    private static void drainStarted() {
        while (nextStarted() != null) {
        }
    }

    @Test
    public void meTabShowsTheUserAndTheServersServices() {
        MeActivityNew me = openMeTab();
        ListView services = me.findViewById(R.id.me_service);
        session.idleUntil(() -> services.getAdapter().getCount() > 0, 10000, "the service list (13001)");
        assertEquals("林晓", ((TextView) me.findViewById(R.id.more_person_name_tv)).getText().toString());
        // The unit line shows the department of the current enterprise membership.
        assertEquals(LoginUtil.findCurrentEnterpriseInfo().getDepartmentName(),
                ((TextView) me.findViewById(R.id.me_unitname_tv)).getText().toString());
        List<String> names = serviceNames(services);
        assertTrue(names.toString(), names.contains("我的云盘") && names.contains("积分商城") && names.contains("我爱掼蛋"));
        assertEquals(View.VISIBLE, services.getVisibility());

        // sign-in opens the server's sign page with the user's number
        drainStarted();
        me.findViewById(R.id.sign).performClick();
        Intent sign = nextStarted();
        assertEquals(ServiceBrowserActivity.class.getName(), sign.getComponent().getClassName());
        // The sign page address is the server address with the user's number appended.
        assertEquals(session.server.url() + "h5/sign/index.html?&FromUserTelNum=" + AppSession.TEL, sign.getStringExtra("url"));
        assertEquals("签到", sign.getStringExtra("titletext"));

        // a service row opens its page
        drainStarted();
        // The row's view comes from the adapter and its own click listener is used. rowPosition
        // returns -1 for a missing name, which fails here.
        services.getAdapter().getView(rowPosition(services, "我的云盘"), null, services).performClick();
        Intent page = nextStarted();
        assertEquals(ServiceBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(session.server.url() + "h5/me/yunpan.html"));
    }

    /** a server list of only three services is shown all the same */
    @Test
    public void aShortServiceListIsShown() {
        // The seed is loaded and flagged as loaded. Then the table is cut down to its first three
        // services; clearing the subList shortens the stored table itself.
        session.server.store().load(new File("stubs/standin/appserver/seed-me.json"));
        session.server.store().config().put("seedMeLoaded", true);
        List<com.alibaba.fastjson.JSONObject> services = session.server.store().table("meServices");
        services.subList(3, services.size()).clear();
        MeActivityNew me = openMeTab();
        ListView list = me.findViewById(R.id.me_service);
        session.idleUntil(() -> list.getAdapter().getCount() > 0, 10000, "the service list (13001)");
        List<String> names = serviceNames(list);
        assertTrue(names.toString(), names.contains("我的私号") && names.contains("139邮箱") && names.contains("我爱掼蛋"));
    }

    // Returns -1 when no row has that name.
    private static int rowPosition(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.me_service_name);
            if (text != null && name.equals(text.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The user's service switches as the server keeps them (14201; set in 我的 → 设置 → 自定义). */
    private void switches(String open, String closed) {
        com.alibaba.fastjson.JSONObject stored = new com.alibaba.fastjson.JSONObject();
        stored.put("telNum", AppSession.TEL);
        stored.put("typeOpen", open);
        stored.put("typeClose", closed);
        session.server.store().table("serviceSettings").add(stored);
    }

    /** The main screen fetches the switches (14201) when it starts; waits until they are applied. */
    private HomeTabHostAcitivity homeWith(String service, String flag) {
        HomeTabHostAcitivity home = session.home().get();
        // The cache key is phone number plus service name. The wait ends when the switch for that
        // service holds the expected flag.
        session.idleUntil(() -> flag.equals(ACache.getDefault().getAsString(AppSession.TEL + service)), 10000,
                "the service switches (14201)");
        return home;
    }

    @Test
    public void servicesTheUserSwitchedOffAreHidden() {
        // Closing service 2 is expected to hide 我的云盘 while 我的私号 stays.
        switches("1,3,4,5,6,7", "2");
        HomeTabHostAcitivity home = homeWith("我的云盘", "false");
        home.getTabHost().setCurrentTab(3);
        MeActivityNew me = (MeActivityNew) home.getLocalActivityManager().getCurrentActivity();
        ListView services = me.findViewById(R.id.me_service);
        session.idleUntil(() -> services.getAdapter().getCount() > 0, 10000, "the service list (13001)");
        List<String> names = serviceNames(services);
        assertFalse(names.toString(), names.contains("我的云盘"));
        assertTrue(names.toString(), names.contains("我的私号"));
    }

    @Test
    public void allServicesOffShowsTheEmptyViewWithoutARequest() {
        // With every service closed, the Me tab shows the empty view and never asks for the list.
        switches("", "1,2,3,4,5,6,7");
        HomeTabHostAcitivity home = homeWith("我的理财", "false");
        home.getTabHost().setCurrentTab(3);
        MeActivityNew me = (MeActivityNew) home.getLocalActivityManager().getCurrentActivity();
        assertEquals(View.GONE, me.findViewById(R.id.me_service).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.empty_view).getVisibility());
        // The idle gives any request time to arrive. The count must still be zero for 13001.
        session.idleFor(300);
        assertEquals(0, count(session.server.calls(), "13001"));
    }

    private static int count(List<String> calls, String id) {
        int n = 0;
        for (String call : calls) {
            if (call.equals(id)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void serverDownLeavesTheListEmptyWithoutCrash() {
        // Stopped before the tab opens, so the service list request fails.
        session.server.stop();
        MeActivityNew me = openMeTab();
        session.idleFor(1500);
        assertEquals(0, ((ListView) me.findViewById(R.id.me_service)).getAdapter().getCount());
        // The name still shows after the failed request.
        assertEquals("林晓", ((TextView) me.findViewById(R.id.more_person_name_tv)).getText().toString());
        // no sign URL came: sign-in is handed to the main screen (broadcast V1 type 1009)
        me.findViewById(R.id.sign).performClick();
        boolean handedOn = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // |= keeps the result true once any broadcast matches, whatever order they were sent
            // in.
            handedOn |= "com.calnolor.jttxl.V1".equals(sent.getAction()) && sent.getIntExtra("type", 0) == 1009
                    && "me".equals(sent.getStringExtra("SIGN"));
        }
        assertTrue(handedOn);
    }

    @Test
    public void profileAndSettingsEntriesOpenTheirScreens() {
        MeActivityNew me = openMeTab();
        drainStarted();
        me.findViewById(R.id.more_detail).performClick();
        assertEquals(MyCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        me.findViewById(R.id.more_set).performClick();
        assertEquals(MoreActivityNew.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void privilegesAndInvitationOpenTheServersPages() throws Exception {
        // A privilege row for m1001 makes the special_right entry visible once its request (14101)
        // returns.
        com.alibaba.fastjson.JSONObject vip = new com.alibaba.fastjson.JSONObject();
        vip.put("memberId", "m1001");
        vip.put("dictKey", "0");
        vip.put("dictIdDesc", "VIP会员");
        session.server.store().table("privileges").add(vip);
        MeActivityNew me = openMeTab();
        session.idleUntil(() -> me.findViewById(R.id.special_right).getVisibility() == View.VISIBLE, 10000,
                "the privilege (14101)");
        drainStarted();
        me.findViewById(R.id.special_right).performClick();
        assertTrue(page(nextStarted()).contains("我的特权"));
        me.findViewById(R.id.invite_friend).performClick();
        assertTrue(page(nextStarted()).contains("邀请好友"));
    }

    /** The page a started ServiceBrowserActivity loads from the server (as its web view fetches it). */
    private static String page(Intent started) throws Exception {
        assertEquals(ServiceBrowserActivity.class.getName(), started.getComponent().getClassName());
        try (java.io.InputStream in = new java.net.URL(started.getStringExtra("url")).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void pictureFromTheAlbumBecomesTheAvatar() throws Exception {
        // Built on its own rather than as a tab of the main screen.
        MeActivityNew me = Robolectric.buildActivity(MeActivityNew.class).setup().get();
        me.findViewById(R.id.more_person_photo_setting_iv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.photo_album_ll).performClick();
        ShadowActivity.IntentForResult album = shadowOf(me).getNextStartedActivityForResult();
        // Request code 4 is the album pick.
        assertEquals(4, album.requestCode);

        // the picked picture, then the crop screen's 180x180 result
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        picture.getParentFile().mkdirs();
        // A 240x240 blue JPEG is written where the album result points, so the crop step has a
        // real file.
        Bitmap photo = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(me).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(picture), crop.intent.getData());
        // The crop result comes back as a 180x180 bitmap in the "data" extra.
        shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 180, 180, false)));

        session.idleUntil(() -> "头像设置成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the avatar upload (1601)");
        String avatar = session.server.store().find("members", "id", "m1001").getString("avatar");
        // The server stores the uploaded avatar under avatar/m1001_ at its own address.
        assertTrue(avatar, avatar.startsWith(session.server.url() + "avatar/m1001_"));
        // The app's stored avatar must be the same address the server saved.
        assertEquals(avatar, LoginUtil.getUserAvatar());
    }
}
