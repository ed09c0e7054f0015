package com.rennodor.anhui.huiyilibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.anhui.huiyilibrary.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.huiyiserver.HuiyiServer;

/**
 * The history screen is reached through the past-meetings page of the phone meeting screen, as a
 * user would reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneDetailActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HuiyiServer huiyi;

    @Before
    public void setUp() throws Exception {
        huiyi = MeetingSmsVoteTestSupport.startHuiyiServer();
        MeetingSmsVoteTestSupport.home(session);
        // the address book, as the main screen's update dialog loads it (the detail screen lists
        // only members it knows)
        AddressFixture.sync(session, 2);
        huiyi.openPackage(MeetingSmsVoteTestSupport.entId(), 1, "R01", "会议包", 3600, "合肥");
    }

    @After
    public void tearDown() {
        MeetingSmsVoteTestSupport.stopHuiyiServer(huiyi);
    }

    @Test
    public void callsAPastMeetingsMembersAgainFromTheHistory() throws Exception {
        // TimeType 0 creates a held meeting. Destroying it at once leaves it only in the
        // past-meetings list.
        JsonObject held = JsonParser.parseString(MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Create",
                "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\",\"UserId\":\"" + AppSession.TEL + "\",\"TimeType\":0,\"Members\":["
                        + "{\"MemberName\":\"林晓\",\"Tel\":\"" + AppSession.TEL + "\",\"Ability\":3,\"AppInfo\":\"m1001\"},"
                        + "{\"MemberName\":\"吴芳\",\"Tel\":\"13800000003\",\"Ability\":3,\"AppInfo\":\"m1003\"}]}")).getAsJsonObject();
        MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Destory",
                "{\"ConfId\":\"" + held.get("ConfId").getAsString() + "\",\"MgrPwd\":\"" + held.get("MgrPwd").getAsString() + "\"}");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneMeetingActivity.class)
                .putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        PhoneMeetingActivity meetings = Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup().get();
        List<Fragment> pages = meetings.getSupportFragmentManager().getFragments();
        // Page 0 of the phone meeting screen lists past meetings.
        ListView past = pages.get(0).getView().findViewById(R.id.phoneLists);
        session.idleUntil(() -> past.getAdapter().getCount() == 1, 10000, "the past meeting");
        past.getAdapter().getView(0, null, past).findViewById(R.id.container).performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(PhoneDetailActivity.class);

        PhoneDetailActivity detail = Robolectric.buildActivity(PhoneDetailActivity.class, intent).setup().get();
        assertEquals("已选择2人请发起电话会议", ((TextView) detail.findViewById(R.id.title_message)).getText().toString());
        // Beginning again starts a new conference with the same two members instead of reopening
        // the old one.
        detail.findViewById(R.id.begin_meeting).performClick();
        final Intent[] meeting = new Intent[1];
        session.idleUntil(() -> (meeting[0] = MeetingSmsVoteTestSupport.nextStarted(MeetingActivity.class)) != null, 10000,
                "the new meeting");
        assertEquals(2, meeting[0].getStringArrayListExtra("sendNames").size());
        // There should be two Create calls: one made by this test at the start, and one made by
        // the detail screen.
        long creates = huiyi.calls().stream().filter("POST /Api/PT/Conference/Create"::equals).count();
        assertTrue("a new conference: " + huiyi.calls(), creates == 2);
    }
}
