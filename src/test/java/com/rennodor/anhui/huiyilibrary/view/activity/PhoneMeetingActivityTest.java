package com.rennodor.anhui.huiyilibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.anhui.huiyilibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.huiyiserver.HuiyiServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneMeetingActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HuiyiServer huiyi;
    private HomeTabHostAcitivity home;

    @Before
    public void setUp() throws Exception {
        huiyi = MeetingSmsVoteTestSupport.startHuiyiServer();
        // Meetings and SMS are enabled for E10001 before the home screen loads the user's
        // settings.
        MeetingSmsVoteTestSupport.enableMeetingsAndSms(session, "E10001");
        home = MeetingSmsVoteTestSupport.home(session);
        // The package below is opened for entId(), so the test waits until the settings have set
        // it to E10001.
        session.idleUntil(() -> "E10001".equals(MeetingSmsVoteTestSupport.entId()), 10000, "the user's settings");
        huiyi.openPackage(MeetingSmsVoteTestSupport.entId(), 1, "R01", "会议包", 3600, "合肥");
    }

    @After
    public void tearDown() {
        // Meetings are closed while the server is still running.
        MeetingSmsVoteTestSupport.closeMeetings();
        MeetingSmsVoteTestSupport.stopHuiyiServer(huiyi);
    }

    /** a conference on the platform, as another client books or holds it; returns ConfId#MgrPwd */
    private String[] conference(int timeType, String createTime, String... telNames) throws Exception {
        StringBuilder members = new StringBuilder();
        for (int i = 0; i < telNames.length; i += 2) {
            // Every member but the first is preceded by a comma, keeping the Members array valid
            // JSON.
            members.append(i == 0 ? "" : ",").append("{\"MemberName\":\"").append(telNames[i + 1])
                    .append("\",\"Tel\":\"").append(telNames[i]).append("\",\"Ability\":3,\"AppInfo\":\"\"}");
        }
        String answer = MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Create",
                "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\",\"UserId\":\"" + AppSession.TEL + "\",\"TimeType\":" + timeType
                        + ",\"CreateTime\":\"" + createTime + "\",\"Notify_Time\":\"" + createTime + "\",\"Members\":[" + members + "]}");
        com.google.gson.JsonObject o = com.google.gson.JsonParser.parseString(answer).getAsJsonObject();
        return new String[]{o.get("ConfId").getAsString(), o.get("MgrPwd").getAsString()};
    }

    private static String minutesFromNow(int minutes) {
        // The 60000L makes the product a long. For example, -30 gives the time 30 minutes ago at
        // minute resolution, the same format the booked rows show.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    /**
     * Page 0 holds past meetings and page 1 booked ones.
     */
    private ListView list(PhoneMeetingActivity activity, int page) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        return (ListView) fragments.get(page).getView().findViewById(R.id.phoneLists);
    }

    @Test
    public void opensFromMessagesMenuWithBookedAndPastMeetings() throws Exception {
        conference(1, minutesFromNow(60), AppSession.TEL, "林晓", "13800000002", "周明");
        // This is a held meeting with three members, destroyed right away so it lands on the past
        // page.
        String[] held = conference(0, minutesFromNow(-30), AppSession.TEL, "林晓", "13800000003", "吴芳", "13800000004", "郑强");
        MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Destory",
                "{\"ConfId\":\"" + held[0] + "\",\"MgrPwd\":\"" + held[1] + "\"}");

        IMMainActivity messages = (IMMainActivity) MeetingSmsVoteTestSupport.tab(home, 0);
        // The menu entry is a private field, so it is read by reflection.
        android.view.View phoneMeeting = org.robolectric.util.ReflectionHelpers.getField(messages, "phoneMeetingLayout");
        phoneMeeting.performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(PhoneMeetingActivity.class);
        assertNotNull(intent);
        assertEquals(AppSession.TEL, intent.getStringExtra("telNumber"));

        PhoneMeetingActivity activity = Robolectric.buildActivity(PhoneMeetingActivity.class, intent).setup().get();
        // Both pages load separately, so the test waits until each shows its one meeting.
        session.idleUntil(() -> list(activity, 1).getAdapter().getCount() == 1 && list(activity, 0).getAdapter().getCount() == 1,
                10000, "the meeting lists");
        ListView past = list(activity, 0);
        android.view.View row = past.getAdapter().getView(0, null, past);
        // The count includes the host. The names are joined with commas in the order they were
        // sent to Create.
        assertEquals("电话会议(3人)", ((TextView) row.findViewById(R.id.phone_num)).getText().toString());
        assertEquals("林晓,吴芳,郑强", ((TextView) row.findViewById(R.id.phone_person)).getText().toString());
        ListView booked = list(activity, 1);
        row = booked.getAdapter().getView(0, null, booked);
        // The booked row shows the time exactly as it was passed to Create.
        assertEquals("预约时间:" + minutesFromNow(60), ((TextView) row.findViewById(R.id.date_time)).getText().toString());
    }

    @Test
    public void startsAnImmediateMeetingWithTheChosenMembers() throws Exception {
        Intent open = new Intent(home, PhoneMeetingActivity.class);
        open.putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        PhoneMeetingActivity activity = Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup().get();
        activity.findViewById(R.id.start_meeting).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("selector.addressmainselectoractivity", chooser.getAction());
        // The flag tells the selector that the choice is for a conference.
        assertTrue(chooser.getBooleanExtra("isAddConference", false));

        // the address selector answers with memberId#name#avatar#tel#shortNum#email, host first
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("m1001#林晓##" + AppSession.TEL + "#6001#");
        chosen.add("m1002#周明##13800000002#6002#");
        shadowOf(activity).receiveResult(chooser, 6, new Intent().putStringArrayListExtra("sendNames", chosen));
        final Intent[] meeting = new Intent[1];
        session.idleUntil(() -> (meeting[0] = MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class)) != null,
                10000, "the meeting screen");

        MeetingActivity screen = MeetingSmsVoteTestSupport.openMeeting(meeting[0]);
        // The host label starts with a space and uses a full-width colon.
        assertEquals(" 主持人：林晓", ((TextView) screen.findViewById(R.id.txt_host_name)).getText().toString());
        String conf = huiyi.calls().toString();
        assertTrue(conf, conf.contains("POST /Api/PT/Conference/Create"));
    }

    @Test
    public void theListIsLoadedAgainOnReturnAfterTheChooserWasLeft() throws Exception {
        Intent open = new Intent(home, PhoneMeetingActivity.class);
        open.putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        org.robolectric.android.controller.ActivityController<PhoneMeetingActivity> screen =
                Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup();
        PhoneMeetingActivity activity = screen.get();
        session.idleUntil(() -> huiyi.calls().contains("POST /Api/MeetingList"), 10000, "the meeting list");
        activity.findViewById(R.id.start_meeting).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The result arrives while the screen is paused, as when the chooser covers it. It is
        // cancelled and carries no data.
        screen.pause();
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_CANCELED, null);
        screen.resume();

        // booked meanwhile by another client; the user leaves the screen and comes back
        conference(1, minutesFromNow(60), AppSession.TEL, "林晓", "13800000002", "周明");
        // The pause and resume alone must fetch the booked list again.
        screen.pause().resume();
        session.idleUntil(() -> list(activity, 1).getAdapter().getCount() == 1, 10000, "the booked meeting");
    }

    private PhoneMeetingActivity openDirect() {
        Intent open = new Intent(home, PhoneMeetingActivity.class);
        open.putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        return Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup().get();
    }

    @Test
    public void thePackageQueryShowsTheTimeLeftOrThatBillingIsBusy() throws Exception {
        PhoneMeetingActivity activity = openDirect();
        activity.findViewById(R.id.phone_meeting_search).performClick();
        final Intent[] query = new Intent[1];
        session.idleUntil(() -> (query[0] = MeetingSmsVoteTestSupport.nextStarted(MessageQueryActivity.class)) != null, 10000,
                "the package query");
        MessageQueryActivity shown = Robolectric.buildActivity(MessageQueryActivity.class, query[0]).setup().get();
        assertEquals("套餐名称: 会议包", ((TextView) shown.findViewById(R.id.name_taocan)).getText().toString());
        // These values come from the package opened in setUp.
        assertEquals("套餐已使用量: 60分钟", ((TextView) shown.findViewById(R.id.data_taocan)).getText().toString());

        // a platform where the enterprise has no package
        HuiyiServer empty = MeetingSmsVoteTestSupport.startHuiyiServer();
        try {
            activity.findViewById(R.id.phone_meeting_search).performClick();
            session.idleUntil(() -> "计费系统正忙，请稍后查看".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the busy answer");
        } finally {
            MeetingSmsVoteTestSupport.stopHuiyiServer(empty);
        }
    }

    @Test
    public void tellsWhenTheConferenceServerCannotBeReached() throws Exception {
        // The server is stopped before the screen opens, so the screen's first load fails.
        huiyi.stop();
        openDirect();
        session.idleUntil(() -> "数据加载失败，请检查网路！".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the load failure");
    }

    @Test
    public void theWorkbenchTileOpensMeetingsUnlessTheTrialIsUsedUp() throws Exception {
        // With 0 in this argument the tile refuses the trial and opens no screen. With 1800 at the
        // next call it opens.
        huiyi.openPackage("E10001", 0, "T01", "体验套餐", 0, "合肥");
        MeetingSmsVoteTestSupport.tapTile(session, home, "电话会议");
        session.idleUntil(() -> "您所在的企业体验套餐已用完".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the refusal");
        assertNull(MeetingSmsVoteTestSupport.nextStarted(PhoneMeetingActivity.class));

        huiyi.openPackage("E10001", 0, "T01", "体验套餐", 1800, "合肥");
        MeetingSmsVoteTestSupport.tapTile(session, home, "电话会议");
        final Intent[] opened = new Intent[1];
        session.idleUntil(() -> (opened[0] = MeetingSmsVoteTestSupport.nextStarted(PhoneMeetingActivity.class)) != null, 10000,
                "the phone meeting screen");
        // The extras are filled from the logged-in user.
        assertEquals("林晓", opened[0].getStringExtra("name"));
        assertEquals(AppSession.TEL, opened[0].getStringExtra("telNumber"));
        assertEquals("m1001", opened[0].getStringExtra("memberid"));
    }
}
