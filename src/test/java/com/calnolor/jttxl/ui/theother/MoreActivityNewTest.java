package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.admin.QueryIsAdminTool;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.im.mypwd.GestureLockTest;
import com.calnolor.jttxl.ui.im.mypwd.GesturesInActivity;
import com.calnolor.jttxl.util.sdk.SyncContactActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Tests of the settings screen. open and drain are shared by the other screen tests in this
 * package, so changing them changes those tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityNewTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * Robolectric queues every started Intent, and each call pops one, so the empty loop body is
     * enough. Emptying the queue first makes the next read return what the coming tap starts, not
     * a screen launched during setup.
     */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started on the way
        }
    }

    /** taps an entry and opens the screen it starts, with the Intent it built */
    static <T extends Activity> T open(Activity from, int entry, Class<T> expected) {
        drain();
        from.findViewById(entry).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(expected.getSimpleName() + " not started", intent);
        // Compares class names, so a tap that starts a different screen fails here rather than
        // building the wrong activity.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the target with the very Intent the tap produced, so any extras the entry put in
        // reach the screen.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void settingsOpenTheirScreens() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        // Each row holds the entry's view id, the screen it must start, and a text that screen
        // must show.
        Object[][] entries = {
                {R.id.new_message, RemindSetActivity.class, "新消息提醒"},
                {R.id.identify_hide, IdentifyHideActivity.class, "星河数据有限公司/总经理办公室"},
                {R.id.phone_card, TanpingSetActivity.class, "来电弹屏"},
                {R.id.country_number_container, AutoAddCountryNumberActivity.class, "设置国家代码"},
                {R.id.gesture, GesturesSetActivity.class, "开启手势密码"},
                {R.id.about, AboutVActivity.class, "集团通讯录 v1.0"},
                {R.id.me_customerManager_relayout, MyDefineActivity.class, "我的理财"},
        };
        for (Object[] e : entries) {
            // Unchecked because the array holds Object; element 1 of every row must be an Activity
            // subclass.
            @SuppressWarnings("unchecked")
            Activity screen = open(more, (Integer) e[0], (Class<? extends Activity>) e[1]);
            assertTrue(e[2] + " in " + screen, AppSession.shows(screen.getWindow().getDecorView()).contains(e[2]));
        }
    }

    /** 同步通讯录到手机 shows the phone's and the cloud's counts, and does so again after its first sign-in */
    @Test
    public void contactBackupOpensAgain() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        // Opened twice from the same settings screen; the second opening must reach the cloud
        // count as well.
        for (int i = 0; i < 2; i++) {
            SyncContactActivity backup = open(more, R.id.sync_contact, SyncContactActivity.class);
            TextView cloud = (TextView) backup.findViewById(R.id.onlinecontentnum);
            // The cloud count arrives asynchronously, and the server's count for this user is 0.
            session.idleUntil(() -> "0".equals(cloud.getText().toString()), 10000, "the cloud count");
            backup.finish();
        }
    }

    @Test
    public void logoutEndsTheSessionAndClosesTheScreens() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        more.findViewById(R.id.logout).performClick();
        // The confirmation is a PopupWindow kept in a private field, not a dialog, so ShadowDialog
        // can't find it. The field is read by reflection, so renaming it breaks this test.
        PopupWindow confirm = ReflectionHelpers.getField(more, "popupWindow");
        assertTrue(confirm.isShowing());
        confirm.getContentView().findViewById(R.id.queding).performClick();
        // Logout finishes asynchronously. Both the screen closing and the emptied user name are
        // awaited.
        session.idleUntil(() -> more.isFinishing() && LoginUtil.getCurrentUserName().isEmpty(), 10000, "logout");
        assertEquals(null, LoginUtil.findCurrentEnterpriseInfo());
    }

    @Test
    public void emptyCacheAsksFirst() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        more.findViewById(R.id.empty_cache).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppSession.shows(ask.getWindow().getDecorView()).contains("您确认清空消息及本地文件么？"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()), 10000, "cache cleared");
        // Clearing the cache keeps the login: the current user is unchanged.
        assertEquals(AppSession.TEL, LoginUtil.getCurrentUserName());
    }

    /** the company administrator (roleAuth 1 on the server) gets 管理员权限分配; a member doesn't */
    @Test
    public void onlyTheAdministratorSeesRightsAssignment() {
        // The query stores the result under "is_admin". The settings screen is built only after
        // that value is awaited, so it sees it on creation.
        new QueryIsAdminTool(RuntimeEnvironment.getApplication()).queryAdminStatus();
        session.idleUntil(() -> "true".equals(ACache.get(RuntimeEnvironment.getApplication()).getAsString("is_admin")),
                10000, "2609");
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        assertEquals(View.VISIBLE, more.findViewById(R.id.ll_admin).getVisibility());
        drain();
        more.findViewById(R.id.ll_admin).performClick();
        assertEquals("管理员权限分配", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("app_name"));

        // Logging in as a member and querying again must overwrite the cached value with "false"
        // before the next screen is built.
        LoginUtil.logout();
        session.login("13800000002", "xh2016");
        new QueryIsAdminTool(RuntimeEnvironment.getApplication()).queryAdminStatus();
        session.idleUntil(() -> "false".equals(ACache.get(RuntimeEnvironment.getApplication()).getAsString("is_admin")),
                10000, "2609 of a member");
        MoreActivityNew member = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        assertEquals(View.GONE, member.findViewById(R.id.ll_admin).getVisibility());
    }

    /** with a gesture pattern set, leaving with the Home key and coming back asks for the pattern */
    @Test
    public void comingBackAfterHomeAsksForTheGesturePattern() {
        GestureLockTest.setPattern(0, 1, 2, 5, 8);
        ActivityController<MoreActivityNew> more = Robolectric.buildActivity(MoreActivityNew.class).setup();
        drain();
        // The same broadcast a Home press sends, with reason "homekey". Idling lets the receiver
        // run before the lifecycle moves on.
        more.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A full stop and restart; coming back must start the pattern screen.
        more.pause().stop().restart().start().resume();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing asked for the pattern", next);
        assertEquals(GesturesInActivity.class.getName(), next.getComponent().getClassName());
    }

    /** holding 关于 for 5 s uploads the log (6014): the server keeps it and the user is told */
    @Test
    public void holdingAboutUploadsTheLog() {
        MoreActivityNew more = Robolectric.buildActivity(MoreActivityNew.class).setup().get();
        View about = more.findViewById(R.id.about);
        // Only ACTION_DOWN is sent, never UP, so the press stays held. The upload starts after the
        // hold time, hence the 20 s wait.
        about.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        session.idleUntil(() -> "日志上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000, "the log upload");
        List<JSONObject> logs = session.server.store().select("clientLogs", "telNum", AppSession.TEL);
        // Exactly one stored log: holding must not upload more than once.
        assertEquals(1, logs.size());
        assertEquals("the logged-in company's corpId", "10001", logs.get(0).getString("corpId"));
    }
}
