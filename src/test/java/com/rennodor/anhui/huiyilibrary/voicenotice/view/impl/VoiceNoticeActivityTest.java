package com.rennodor.anhui.huiyilibrary.voicenotice.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.voicenotice.util.AudioUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.huiyiserver.HuiyiServer;

@RunWith(RobolectricTestRunner.class)
public class VoiceNoticeActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HuiyiServer huiyi;
    private HomeTabHostAcitivity home;

    @Before
    public void setUp() throws Exception {
        huiyi = MeetingSmsVoteTestSupport.startHuiyiServer();
        MeetingSmsVoteTestSupport.enableMeetingsAndSms(session, "E10001");
        home = MeetingSmsVoteTestSupport.home(session);
    }

    @After
    public void tearDown() {
        MeetingSmsVoteTestSupport.stopHuiyiServer(huiyi);
    }

    /** the notice screen, opened from the workbench's 语音通知 tile */
    private VoiceNoticeActivity open() throws Exception {
        MeetingSmsVoteTestSupport.tapTile(session, home, "语音通知");
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(VoiceNoticeActivity.class);
        assertEquals(AppSession.TEL, intent.getStringExtra("telNumber"));
        assertEquals("林晓", intent.getStringExtra("name"));
        return Robolectric.buildActivity(VoiceNoticeActivity.class, intent).setup().get();
    }

    /** the address selector's answer: name#tel#memberId#avatar#email per person */
    private void choose(VoiceNoticeActivity activity, String... people) {
        activity.findViewById(R.id.add_person_imagebutton).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("selector.addressmainselectoractivity", selector.getAction());
        ArrayList<String> chosen = new ArrayList<>();
        for (String p : people) {
            chosen.add(p);
        }
        shadowOf(activity).receiveResult(selector, 4, new Intent().putStringArrayListExtra("sendNames", chosen));
    }

    private String text(VoiceNoticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sendsAPhoneNoticeAndListsItWithItsResults() throws Exception {
        VoiceNoticeActivity activity = open();
        assertEquals("共0人", text(activity, R.id.personal_number));
        assertTrue(((CheckBox) activity.findViewById(R.id.notice_phonestyle_checkbox)).isChecked());

        ((EditText) activity.findViewById(R.id.show_text)).setText("下午三点开会");
        choose(activity, "周明#13800000002#m1002##", "外部#0551123#m9##");
        assertEquals("共2人", text(activity, R.id.personal_number));
        activity.findViewById(R.id.send_button).performClick();
        session.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the notice sent");
        assertEquals("共0人", text(activity, R.id.personal_number));
        assertEquals("", text(activity, R.id.show_text));

        activity.findViewById(R.id.message_layout).performClick();
        Intent records = MeetingSmsVoteTestSupport.nextStarted(VoiceNoticeRecordActivity.class);
        VoiceNoticeRecordActivity list = Robolectric.buildActivity(VoiceNoticeRecordActivity.class, records).setup().get();
        RecyclerView rv = list.findViewById(R.id.notice_record_listview);
        session.idleUntil(() -> rv.getAdapter().getItemCount() == 1, 10000, "the sent notices");
        RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(new FrameLayout(list), 0);
        rv.getAdapter().bindViewHolder(row, 0);
        assertEquals("来自林晓的通知，下午三点开会", ((TextView) row.itemView.findViewById(R.id.notifyInfo)).getText().toString());

        row.itemView.performClick();
        Intent detail = MeetingSmsVoteTestSupport.nextStarted(VoiceNoticeDetailActivity.class);
        // the notice (with its receivers) goes to the detail screen in a parcel, as on a device
        Parcel parcel = Parcel.obtain();
        detail.writeToParcel(parcel, 0);
        parcel.recycle();
        VoiceNoticeDetailActivity results = Robolectric.buildActivity(VoiceNoticeDetailActivity.class, detail).setup().get();
        RecyclerView people = results.findViewById(R.id.notice_listview);
        session.idleUntil(() -> people.getAdapter().getItemCount() == 2, 10000, "the notice's results");
        assertEquals("成功", resultOf(people, 0));
        assertEquals("失败", resultOf(people, 1));
    }

    private static String resultOf(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(new FrameLayout(list.getContext()), 0);
        list.getAdapter().bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.part_name)).getText().toString();
    }

    @Test
    public void sendsAnSmsNoticeOnlyWithTheSmsPermission() throws Exception {
        VoiceNoticeActivity refused = open();
        session.idleUntil(() -> session.server.calls().contains("14002"), 10000, "the SMS permission query");
        session.idleFor(300);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.duanxin_nopremission).getVisibility());
        assertFalse(refused.findViewById(R.id.notice_messagestyle_checkbox).isEnabled());

        JSONObject grant = new JSONObject();
        grant.put("corpId", LoginUtil.getEnterpriseCorpId());
        grant.put("memberId", LoginUtil.getCurrentMemberId());
        grant.put("permissions", 2);
        grant.put("smsSignatures", "星河数据");
        session.server.store().table("officeSms").add(grant);
        VoiceNoticeActivity activity = open();
        CheckBox sms = activity.findViewById(R.id.notice_messagestyle_checkbox);
        session.idleUntil(sms::isEnabled, 10000, "the SMS permission");
        sms.setChecked(true);
        assertFalse(((CheckBox) activity.findViewById(R.id.notice_phonestyle_checkbox)).isChecked());
        ((EditText) activity.findViewById(R.id.show_text)).setText("明天放假");
        choose(activity, "周明#13800000002#m1002##");
        activity.findViewById(R.id.send_button).performClick();
        session.idleUntil(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the SMS notice");
        JSONObject sent = session.server.store().table("smsSent").get(0);
        assertEquals("【和助理】来自林晓的通知，“明天放假”。", sent.getString("content"));
        assertTrue(huiyi.calls().toString(), !huiyi.calls().contains("POST /Api/SendNotify"));
    }

    @Test
    public void refusesAnIncompleteNotice() throws Exception {
        VoiceNoticeActivity activity = open();
        View send = activity.findViewById(R.id.send_button);
        send.performClick();
        assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.show_text)).setText("通知");
        send.performClick();
        assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.reserve_checkbox)).setChecked(true);
        send.performClick();
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        ((CheckBox) activity.findViewById(R.id.reserve_checkbox)).setChecked(false);
        activity.findViewById(R.id.notice_button_voice).performClick();
        send.performClick();
        assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
        assertTrue(huiyi.calls().isEmpty());
    }

    private static void touch(View v, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void recordsAVoiceNoticeOnlyWithTheMicrophoneAndSendsTheRecording() throws Exception {
        VoiceNoticeActivity activity = open();
        activity.findViewById(R.id.notice_button_voice).performClick();
        choose(activity, "周明#13800000002#m1002##");
        View record = activity.findViewById(R.id.voice_record);

        // without the microphone permission a hold records nothing: it asks for the permission
        touch(record, android.view.MotionEvent.ACTION_DOWN);
        touch(record, android.view.MotionEvent.ACTION_UP);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        activity.findViewById(R.id.send_button).performClick();
        assertEquals("请先录音", MeetingSmsVoteTestSupport.lastToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        touch(record, android.view.MotionEvent.ACTION_DOWN);
        assertEquals("松开结束", ((TextView) record).getText().toString());
        Thread.sleep(200);
        touch(record, android.view.MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recode_voice_image).getVisibility());
        assertTrue(AudioUtil.getWavFile().length() > 44);

        activity.findViewById(R.id.send_button).performClick();
        session.idleUntil(() -> "发送成功".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the voice notice");
        assertTrue(huiyi.calls().toString(), huiyi.calls().contains("POST /Api/UploadVocfile"));
        assertFalse(AudioUtil.getWavFile().exists());
        assertEquals(View.GONE, activity.findViewById(R.id.recode_voice_image).getVisibility());
    }
}
