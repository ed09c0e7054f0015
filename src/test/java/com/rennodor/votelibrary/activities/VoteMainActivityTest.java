package com.rennodor.votelibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.votelibrary.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.support.v4.content.LocalBroadcastManager;

@RunWith(RobolectricTestRunner.class)
public class VoteMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HomeTabHostAcitivity home;

    @Before
    public void setUp() throws Exception {
        home = MeetingSmsVoteTestSupport.home(session);
    }

    /** the number of votes a list page of the vote screen shows */
    private static int rows(Activity page, int listId) {
        ListView list = page.findViewById(listId);
        // Gives -1 while no adapter is set, so a polling wait keeps trying instead of failing.
        // Header and footer views are subtracted so only vote rows are counted.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String title(Activity page, int listId, int row) {
        ListView list = page.findViewById(listId);
        // Adapter positions include the header views, so the row index is shifted past them.
        View v = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) v.findViewById(R.id.send_vote_title_tv)).getText().toString();
    }

    @Test
    public void opensFromTheWorkbenchTileWithTheSentAndReceivedVotes() throws Exception {
        // the workbench app 投票 that the user follows (the workbench's app list)
        JSONObject app = new JSONObject(true);
        app.put("id", "app301");
        app.put("name", "投票");
        app.put("type", 2);
        app.put("appLabelId", "1");
        app.put("sort", 9);
        app.put("ftpUrl", "");
        app.put("isFreeLogin", "2");
        app.put("preset", 0);
        app.put("paramFlag", "0");
        app.put("paramList", "");
        app.put("logo", "");
        app.put("corpId", "10001");
        session.server.store().table("workApps").add(app);
        JSONObject follow = new JSONObject();
        follow.put("memberId", "m1001");
        follow.put("appId", "app301");
        session.server.store().table("workAppFollows").add(follow);
        // Member m1001 follows the tile, published the first vote and is a voter on the second.
        // The third vote involves neither side, so each list must settle at exactly one row.
        VoteFixture.vote(session.server, "m1001", "林晓", "年会地点", 1, VoteFixture.inAnHour(),
                new String[]{"m1002", "m1003"}, "合肥", "黄山");
        VoteFixture.vote(session.server, "m1002", "周明", "团建时间", 1, VoteFixture.inAnHour(),
                new String[]{"m1001"}, "周六", "周日");
        VoteFixture.vote(session.server, "m1003", "吴芳", "不相干的投票", 1, VoteFixture.inAnHour(),
                new String[]{"m1002"}, "甲", "乙");

        MeetingSmsVoteTestSupport.tapTile(session, home, "投票");
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(VoteMainActivity.class);
        assertNotNull(intent);

        VoteMainActivity votes = Robolectric.buildActivity(VoteMainActivity.class, intent).setup().get();
        assertEquals("投票", ((TextView) votes.findViewById(R.id.a_topbar_title_text)).getText().toString());
        // The tab pages are read from the private field "localActivityManager" by reflection.
        // Renaming that field or the tags "MySendVoteActivity" and "MyReciveVoteActivity" breaks
        // these lookups.
        Activity sent = ((android.app.LocalActivityManager) ReflectionHelpers.getField(votes, "localActivityManager")).getActivity("MySendVoteActivity");
        Activity received = ((android.app.LocalActivityManager) ReflectionHelpers.getField(votes, "localActivityManager")).getActivity("MyReciveVoteActivity");
        // The lists fill from asynchronous server calls, so they are polled for up to 10 seconds
        // rather than asserted at once.
        session.idleUntil(() -> rows(sent, R.id.my_send_vote_lv) == 1 && rows(received, R.id.my_recive_vote_lv) == 1,
                10000, "the vote lists");
        assertEquals("年会地点", title(sent, R.id.my_send_vote_lv, 0));
        assertEquals("团建时间", title(received, R.id.my_recive_vote_lv, 0));
    }

    /** types into an option row the way a user does (the adapter keeps only touched text) */
    private static void typeOption(PollVoteActivity poll, int index, String text) {
        ListView list = poll.findViewById(R.id.listview);
        View row = list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
        EditText field = row.findViewById(R.id.option_message);
        long now = SystemClock.uptimeMillis();
        // The touch must come before setText. In the other order the typed option is not kept.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        field.setText(text);
    }

    @Test
    public void publishesAVoteToTheChosenMembers() throws Exception {
        VoteMainActivity votes = Robolectric.buildActivity(VoteMainActivity.class).setup().get();
        votes.findViewById(R.id.a_topbar_right_btn).performClick();
        PollVoteActivity poll = Robolectric.buildActivity(PollVoteActivity.class,
                MeetingSmsVoteTestSupport.nextStarted(PollVoteActivity.class)).setup().get();

        ListView list = poll.findViewById(R.id.listview);
        // The last adapter position is the footer, which holds the member, end-time and name views
        // used below.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.vote_more).performClick();
        Intent selector = MeetingSmsVoteTestSupport.nextStarted(com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity.class);
        assertEquals(2, selector.getIntExtra("type", 0));
        // the address selector hands the chosen members back by this broadcast (name#tel#memberId...)
        ArrayList<String> chosen = new ArrayList<>();
        // Fields are separated by '#', and the trailing fields are empty. The footer lists the
        // names in the same order, each followed by a comma.
        chosen.add("周明#13800000002#m1002##");
        chosen.add("吴芳#13800000003#m1003##");
        LocalBroadcastManager.getInstance(poll).sendBroadcast(
                new Intent("NewCreateTaskActivity.reciveMembers").putStringArrayListExtra("sendNames", chosen));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // footer is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("周明,吴芳,", ((TextView) footer.findViewById(R.id.vote_name)).getText().toString());

        // The title is checked before the options. The options toast only appears once a title is
        // set.
        poll.findViewById(R.id.new_create_tv).performClick();
        assertEquals("投票主题不能为空", ShadowToast.getTextOfLatestToast());
        View header = list.getAdapter().getView(0, null, list);
        ((EditText) header.findViewById(R.id.content)).setText("周五聚餐");
        poll.findViewById(R.id.new_create_tv).performClick();
        assertEquals("投票选项不能为空", ShadowToast.getTextOfLatestToast());
        typeOption(poll, 0, "火锅");
        typeOption(poll, 1, "烧烤");
        poll.findViewById(R.id.new_create_tv).performClick();
        session.idleUntil(poll::isFinishing, 10000, "the vote to be published");
        assertEquals("投票已经发布", ShadowToast.getTextOfLatestToast());

        JSONObject stored = session.server.store().find("votes", "title", "周五聚餐");
        // Voters are stored in the order they were chosen.
        assertEquals("[\"m1002\",\"m1003\"]", stored.getJSONArray("voters").toJSONString());
        assertEquals(2, stored.getJSONArray("options").size());
        Activity sent = ((android.app.LocalActivityManager) ReflectionHelpers.getField(votes, "localActivityManager")).getActivity("MySendVoteActivity");
        session.idleUntil(() -> rows(sent, R.id.my_send_vote_lv) == 1, 10000, "the sent list to refresh");
    }

    @Test
    public void keepsTheShownEndTimeWhenAPastOneIsRefused() throws Exception {
        PollVoteActivity poll = Robolectric.buildActivity(PollVoteActivity.class).setup().get();
        // Member, title and options are all valid here, so only the end date can be refused.
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add("周明#13800000002#m1002##");
        LocalBroadcastManager.getInstance(poll).sendBroadcast(
                new Intent("NewCreateTaskActivity.reciveMembers").putStringArrayListExtra("sendNames", chosen));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = poll.findViewById(R.id.listview);
        ((EditText) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).setText("周五聚餐");
        typeOption(poll, 0, "火锅");
        typeOption(poll, 1, "烧烤");

        // the user picks yesterday as the end: refused, the default end time stays shown
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.end_time_more).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's DatePicker is reached through its private field "datePicker".
        DatePicker date = ReflectionHelpers.getField(picker, "datePicker");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("完成时间必须为当前之后的时间", ShadowToast.getTextOfLatestToast());

        poll.findViewById(R.id.new_create_tv).performClick();
        session.idleUntil(poll::isFinishing, 10000, "the vote to be published");
        JSONObject stored = session.server.store().find("votes", "title", "周五聚餐");
        // A stored end time still in the future shows the refused date did not replace the
        // default.
        assertTrue(stored.getLongValue("endTime") > System.currentTimeMillis());
    }

    @Test
    public void attachesAPhotoTakenWithTheCameraToAnOption() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PollVoteActivity poll = Robolectric.buildActivity(PollVoteActivity.class).setup().get();
        ListView list = poll.findViewById(R.id.listview);
        // The first option row sits right after the header views.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.camera).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.take_photo_ll).performClick();
        Intent camera = shadowOf(poll).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes the shot where it was asked to and answers with an intent without extras
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(poll).receiveResult(camera, Activity.RESULT_OK, new Intent());

        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Once an option has a photo, the photo is shown and the camera button is hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.photo).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.camera).getVisibility());
    }
}
