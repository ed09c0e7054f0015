package com.rennodor.anhui.huiyilibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.netty.VWTProtocol.BuinessPushAction;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.hanlder.OtherBusinessHandler;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;
import com.rennodor.anhui.huiyilibrary.view.util.service.CircleFloatService;
import com.rennodor.anhui.huiyilibrary.view.util.service.StartNotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import io.netty.channel.embedded.EmbeddedChannel;
import standin.huiyiserver.HuiyiServer;

@RunWith(RobolectricTestRunner.class)
public class MeetingActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HuiyiServer huiyi;

    @Before
    public void setUp() throws Exception {
        huiyi = MeetingSmsVoteTestSupport.startHuiyiServer();
        MeetingSmsVoteTestSupport.home(session);
        // the address book, as the main screen's update dialog loads it (the meeting screen
        // shows the members' names from it)
        AddressFixture.sync(session, 2);
        // Comes after home(): the enterprise id comes from the listener the main screen installs.
        huiyi.openPackage(MeetingSmsVoteTestSupport.entId(), 1, "R01", "会议包", 3600, "合肥");
    }

    @After
    public void tearDown() {
        // Closes the meeting screens so the next test can open one.
        MeetingSmsVoteTestSupport.closeMeetings();
        MeetingSmsVoteTestSupport.stopHuiyiServer(huiyi);
    }

    /** an immediate conference held by the first member; returns the platform's answer */
    private JsonObject conference(String... telNameIds) throws Exception {
        StringBuilder members = new StringBuilder();
        // Arguments come in threes: tel, name, id. The first member's tel is sent as UserId, so
        // that member holds the meeting.
        for (int i = 0; i < telNameIds.length; i += 3) {
            members.append(i == 0 ? "" : ",").append("{\"MemberName\":\"").append(telNameIds[i + 1])
                    .append("\",\"Tel\":\"").append(telNameIds[i]).append("\",\"Ability\":3,\"AppInfo\":\"")
                    .append(telNameIds[i + 2]).append("\"}");
        }
        return JsonParser.parseString(MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Create",
                "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\",\"UserId\":\"" + telNameIds[0] + "\",\"TimeType\":0,\"Members\":["
                        + members + "]}")).getAsJsonObject();
    }

    /** the chat server's push of a meeting invitation (BuinessPushAction type 9) */
    private void invite(String confId, String mgrPwd, String moderatorId) {
        String content = "{\"meetingId\":\"" + confId + "\",\"mgrPwd\":\"" + mgrPwd + "\",\"moderatorId\":\"" + moderatorId + "\"}";
        Packet push = Packet.newBuilder().setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.BuinessPushAction)
                .setBody(BuinessPushAction.newBuilder().setType(9).setContent(content).build().toByteString()).build();
        // EmbeddedChannel hands the packet to the handler on this thread.
        new EmbeddedChannel(new OtherBusinessHandler(RuntimeEnvironment.getApplication())).writeInbound(push);
    }

    @Test
    public void opensAsAParticipantFromAMeetingInvitation() throws Exception {
        // 周明 (m1002) holds the meeting and invites the user, so the screen opens as a participant,
        // without the end button.
        JsonObject conf = conference("13800000002", "周明", "m1002", AppSession.TEL, "林晓", "m1001");
        invite(conf.get("ConfId").getAsString(), conf.get("MgrPwd").getAsString(), "m1002");
        final Intent[] started = new Intent[1];
        session.idleUntil(() -> (started[0] = MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class)) != null, 10000, "the meeting screen");
        assertTrue(started[0].getBooleanExtra("mIsNotDominant", false));

        MeetingActivity meeting = MeetingSmsVoteTestSupport.openMeeting(started[0]);
        assertEquals(" 主持人：周明", ((TextView) meeting.findViewById(R.id.txt_host_name)).getText().toString());
        assertEquals(View.GONE, meeting.findViewById(R.id.ibtn_end_meeting).getVisibility());
        assertEquals(1, ((android.widget.GridView) meeting.findViewById(R.id.grid_members)).getAdapter().getCount());
    }

    @Test
    public void anInvitationToTheUsersOwnMeetingOpensNothing() throws Exception {
        JsonObject conf = conference(AppSession.TEL, "林晓", "m1001", "13800000002", "周明", "m1002");
        invite(conf.get("ConfId").getAsString(), conf.get("MgrPwd").getAsString(), "m1001");
        // The member list request shows the invitation was handled. Another 300 ms give any screen
        // time to start before checking that none did.
        session.idleUntil(() -> huiyi.calls().contains("POST /Api/PT/Search/MemberList"), 10000, "the member list");
        session.idleFor(300);
        assertNull(MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class));
    }

    /** the user's own meeting with 周明, as the meeting list opens it after creating it */
    private MeetingActivity hostMeeting(CreateConferenceResp resp) throws Exception {
        // The user holds this meeting. The platform's id and passwords go into resp, as the
        // meeting list fills them.
        JsonObject conf = conference(AppSession.TEL, "林晓", "m1001", "13800000002", "周明", "m1002");
        resp.setConfId(conf.get("ConfId").getAsString());
        resp.setMgrPwd(conf.get("MgrPwd").getAsString());
        resp.setJoinPwd(conf.get("JoinPwd").getAsString());
        ArrayList<String> names = new ArrayList<>();
        names.add("m1001#林晓##" + AppSession.TEL + "#6001#");
        names.add("m1002#周明##13800000002#6002#");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putStringArrayListExtra("sendNames", names).putExtra("resp", resp);
        return MeetingSmsVoteTestSupport.openMeeting(intent);
    }

    @Test
    public void theHostEndsTheMeeting() throws Exception {
        CreateConferenceResp resp = new CreateConferenceResp();
        MeetingActivity meeting = hostMeeting(resp);
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.ibtn_end_meeting).getVisibility());

        meeting.findViewById(R.id.ibtn_end_meeting).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您确认退出电话会议吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ending the meeting goes through the platform; the test waits until the screen finishes.
        session.idleUntil(meeting::isFinishing, 10000, "the meeting to end");

        String members = MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Search/MemberList",
                "{\"ConfId\":\"" + resp.getConfId() + "\",\"Pwd\":\"" + resp.getMgrPwd() + "\"}");
        // The ended conference's member list now answers RetCode -4.
        assertEquals("-4", JsonParser.parseString(members).getAsJsonObject().get("RetCode").getAsString());
        String pack = MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/EntResQuery", "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\"}");
        // The package that setUp opened with 3600 reads 60 less after the meeting.
        assertEquals("3540", JsonParser.parseString(pack).getAsJsonArray().get(0).getAsJsonObject().get("Res_Length").getAsString());
    }

    /** the next started service of this class, skipping others; null when none */
    private static Intent nextService(Class<?> cls) {
        Intent i;
        // Consumes the service queue, as nextStarted does with activities.
        while ((i = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void anInvitationWhileInTheBackgroundBecomesANotification() throws Exception {
        android.app.ActivityManager am = (android.app.ActivityManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // With IMPORTANCE_CACHED as its only process, the app counts as in the background.
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        org.robolectric.Shadows.shadowOf(am).setProcesses(java.util.Collections.singletonList(process));

        JsonObject conf = conference("13800000002", "周明", "m1002", AppSession.TEL, "林晓", "m1001");
        invite(conf.get("ConfId").getAsString(), conf.get("MgrPwd").getAsString(), "m1002");
        final Intent[] service = new Intent[1];
        // In the background, the invitation starts StartNotifyService instead of the meeting
        // screen.
        session.idleUntil(() -> (service[0] = nextService(StartNotifyService.class)) != null, 10000, "the notification service");
        assertNull(MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class));

        // The service is run by hand, with no flags and start id 1.
        Robolectric.buildService(StartNotifyService.class, service[0]).create().startCommand(0, 1);
        android.app.NotificationManager nm = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        session.idleUntil(() -> !org.robolectric.Shadows.shadowOf(nm).getAllNotifications().isEmpty(), 10000,
                "the meeting notification");
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0);
        assertEquals("您有一个电话会议", shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        Intent tap = org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MeetingActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping the notification opens the meeting as a participant.
        assertTrue(tap.getBooleanExtra("mIsNotDominant", false));
    }

    @Test
    public void aNarrowedMeetingLeavesABubbleThatReturnsToIt() throws Exception {
        MeetingActivity meeting = hostMeeting(new CreateConferenceResp());
        // Narrowing finishes the meeting and opens the meeting list; building that list starts the
        // bubble service.
        meeting.findViewById(R.id.fl_narrow).performClick();
        assertTrue(meeting.isFinishing());
        Intent list = MeetingSmsVoteTestSupport.nextStarted(PhoneMeetingActivity.class);
        Robolectric.buildActivity(PhoneMeetingActivity.class, list).setup();
        Intent bubbleService = nextService(CircleFloatService.class);
        CircleFloatService bubble = Robolectric.buildService(CircleFloatService.class, bubbleService).create().get();

        View circle = org.robolectric.util.ReflectionHelpers.getField(bubble, "miCrcleView");
        assertTrue(circle.isAttachedToWindow());
        long now = android.os.SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart: a tap, not a drag.
        circle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        circle.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        Intent back = MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class);
        assertTrue(back.getBooleanExtra("isCircleJump", false));
        // Returns to the meeting with both members of the sendNames it was opened with.
        assertEquals(2, back.getStringArrayListExtra("sendNames").size());
    }
}
