package com.rennodor.anhui.huiyilibrary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.google.gson.JsonArray;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import standin.huiyiserver.HuiyiServer;

/**
 * Each test runs under Robolectric with a logged-in session and its own HuiyiServer, so the calls
 * seen by huiyi.calls() come from that test only.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingbookActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HuiyiServer huiyi;

    @Before
    public void setUp() throws Exception {
        huiyi = MeetingSmsVoteTestSupport.startHuiyiServer();
        MeetingSmsVoteTestSupport.home(session);
        // Every booking needs the enterprise's package, so one is opened for entId() before any
        // screen is built.
        huiyi.openPackage(MeetingSmsVoteTestSupport.entId(), 1, "R01", "会议包", 3600, "合肥");
    }

    @After
    public void tearDown() {
        // Stopping the server here means the next setUp starts a new one with no bookings or
        // recorded calls.
        MeetingSmsVoteTestSupport.stopHuiyiServer(huiyi);
    }

    /** the booking screen as the phone meeting screen's 预约 button opens it, with its member selector answered */
    private MeetingbookActivity openBooking(String... chosen) {
        // The booking screen is reached through the phone meeting screen, so its intent carries
        // the extras that screen adds, not ones written by hand.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneMeetingActivity.class)
                .putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        PhoneMeetingActivity meetings = Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup().get();
        // The date button is clicked only after the screen's first MeetingList request has reached
        // the server, waiting at most 10 seconds.
        session.idleUntil(() -> huiyi.calls().contains("POST /Api/MeetingList"), 10000, "the meeting list");
        meetings.findViewById(R.id.date_meeting).performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(MeetingbookActivity.class);
        // "创建" marks a new booking. Opening an existing booking from the list gives "预约" instead,
        // as in the cancel test.
        assertEquals("创建", intent.getStringExtra("huiyi"));
        MeetingbookActivity book = Robolectric.buildActivity(MeetingbookActivity.class, intent).setup().get();
        // a new booking asks for its members at once
        Intent selector = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals("selector.addressmainselectoractivity", selector.getAction());
        ArrayList<String> names = new ArrayList<>();
        for (String c : chosen) {
            names.add(c);
        }
        // Each entry is in the selector's '#'-separated form with the host first. The booking
        // screen reads the entries from the "sendNames" extra.
        shadowOf(book).receiveResult(selector, 6, new Intent().putStringArrayListExtra("sendNames", names));
        return book;
    }

    @Test
    public void booksAMeetingForTomorrowMorning() throws Exception {
        MeetingbookActivity book = openBooking("m1001#林晓##" + AppSession.TEL + "#6001#", "m1002#周明##13800000002#6002#");
        // The title counts the chosen members, two here.
        assertEquals("已选择2人请发起电话会议", ((TextView) book.findViewById(R.id.title_message)).getText().toString());

        book.findViewById(R.id.meeting_time_select).performClick();
        // The time picker opens as a popup window, so it is found as the application's latest
        // popup and not in the activity's views.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.wl_ymd)).setValue(1);
        ((NumberPicker) picker.findViewById(R.id.wl_hour)).setValue(10);
        ((NumberPicker) picker.findViewById(R.id.wl_min)).setValue(30);
        // The picker is set to 1 on the day wheel, 10 on the hour wheel and 30 on the minute
        // wheel. The expected day is computed the same way: today plus one day.
        picker.findViewById(R.id.checked_select).performClick();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());

        book.findViewById(R.id.create_meeting).performClick();
        // A successful booking finishes the screen, so isFinishing is the signal that the answer
        // has arrived.
        session.idleUntil(book::isFinishing, 10000, "the booking");
        assertEquals("已为您成功创建会议", MeetingSmsVoteTestSupport.lastToast());

        // The booking is read back from the server the way another client would list it.
        JsonArray list = JsonParser.parseString(MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/MeetingList",
                "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\",\"UserId\":\"" + AppSession.TEL + "\",\"Type\":0}")).getAsJsonArray();
        assertEquals(1, list.size());
        JsonObject booked = list.get(0).getAsJsonObject();
        // With tomorrow as 2030-05-06, the platform holds "2030-05-06T10:30:00". TimeType "1" is
        // the value the other tests use to create a booked meeting.
        assertEquals(day + "T10:30:00", booked.get("CreateTime").getAsString());
        assertEquals("1", booked.get("TimeType").getAsString());
        assertEquals(2, booked.getAsJsonArray("Members").size());
    }

    @Test
    public void aCancelThatCannotReachTheServerIsReported() throws Exception {
        // This is one hour from now at minute resolution. For example, 14:05 gives 15:05 on the
        // same day.
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 3600000L));
        // The booked meeting is created directly on the platform, so the booked page has exactly
        // one row to open.
        MeetingSmsVoteTestSupport.post(huiyi.url() + "/Api/PT/Conference/Create", "{\"Ent_Id\":\"" + MeetingSmsVoteTestSupport.entId() + "\",\"UserId\":\""
                + AppSession.TEL + "\",\"TimeType\":1,\"CreateTime\":\"" + later + "\",\"Notify_Time\":\"" + later + "\",\"Members\":["
                + "{\"MemberName\":\"林晓\",\"Tel\":\"" + AppSession.TEL + "\",\"Ability\":3,\"AppInfo\":\"m1001\"},"
                + "{\"MemberName\":\"周明\",\"Tel\":\"13800000002\",\"Ability\":3,\"AppInfo\":\"m1002\"}]}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhoneMeetingActivity.class)
                .putExtra("name", "林晓").putExtra("telNumber", AppSession.TEL).putExtra("memberid", "m1001");
        PhoneMeetingActivity meetings = Robolectric.buildActivity(PhoneMeetingActivity.class, open).setup().get();
        // Fragment 1 is the booked page and fragment 0 the past one.
        android.widget.ListView booked = (android.widget.ListView) meetings.getSupportFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.phoneLists);
        session.idleUntil(() -> booked.getAdapter().getCount() == 1, 10000, "the booked meeting");
        // getView builds a fresh row, and clicking its container opens the booking screen for that
        // meeting.
        booked.getAdapter().getView(0, null, booked).findViewById(R.id.container).performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(MeetingbookActivity.class);
        assertEquals("预约", intent.getStringExtra("huiyi"));
        MeetingbookActivity book = Robolectric.buildActivity(MeetingbookActivity.class, intent).setup().get();

        // The server is stopped only after the screen has been built, so the cancel request is the
        // one that fails.
        huiyi.stop();
        book.findViewById(R.id.cancle_meeting).performClick();
        // A failed cancel still finishes the screen and reports the failure by toast.
        session.idleUntil(book::isFinishing, 10000, "the cancel's answer");
        assertEquals("取消失败", MeetingSmsVoteTestSupport.lastToast());
    }

    @Test
    public void showsTheChosenMembersByName() throws Exception {
        MeetingbookActivity book = openBooking("m1001#林晓##" + AppSession.TEL + "#6001#", "m1002#周明##13800000002#6002#");
        // The first child of meetingGroupLinear is a row of member cells. In each cell the name is
        // the second child.
        ViewGroup row = (ViewGroup) ((ViewGroup) book.findViewById(R.id.meetingGroupLinear)).getChildAt(0);
        assertEquals("林晓", ((TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("周明", ((TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void refusesABookingWithoutATimeOrWithOneMember() throws Exception {
        // Only one member is chosen. The checks come in order: a missing time is reported first,
        // and the member count only once a time is set.
        MeetingbookActivity book = openBooking("m1001#林晓##" + AppSession.TEL + "#6001#");
        book.findViewById(R.id.create_meeting).performClick();
        assertEquals("请选择时间", MeetingSmsVoteTestSupport.lastToast());

        book.findViewById(R.id.meeting_time_select).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((NumberPicker) picker.findViewById(R.id.wl_ymd)).setValue(1);
        picker.findViewById(R.id.checked_select).performClick();
        book.findViewById(R.id.create_meeting).performClick();
        assertEquals("至少选择人两人", MeetingSmsVoteTestSupport.lastToast());
        // Neither refusal sends a Create request.
        assertTrue(!huiyi.calls().contains("POST /Api/PT/Conference/Create"));
    }
}
