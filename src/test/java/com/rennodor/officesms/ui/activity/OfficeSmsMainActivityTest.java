package com.rennodor.officesms.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.rennodor.anhui.huiyilibrary.MeetingSmsVoteTestSupport;
import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.Common;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.dao.SmsDbService;
import com.rennodor.officesms.model.dao.SmsRec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Every test starts logged in through the AppSession rule, and all server data comes from
 * session.server's store. Statics under Common outlive a single test, so they have to be reset by
 * hand.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficeSmsMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HomeTabHostAcitivity home;

    @Before
    public void setUp() throws Exception {
        // the module's statics outlive a test (one JVM): start from what a fresh app holds
        Common.smsSignatures = null;
        // the send status screen's FragmentTabHost gets the TabHost shadow of this test class
        MeetingSmsVoteTestSupport.rebindTabHostSubclassShadows();
        // a colleague reachable only on a landline (no SMS can reach that number)
        JSONObject landline = session.server.store().find("members", "id", "m1006").clone();
        // The copy of m1006 keeps every field a member row needs. The id, name and numbers are
        // replaced so that both members exist in the store.
        landline.put("id", "m1007");
        landline.put("memberName", "王工");
        landline.put("telNum", "055163210000");
        landline.put("shortNum", "6007");
        session.server.store().table("members").add(landline);
        // The landline member goes into the store before the address book sync below. The SMS
        // screen keeps only receivers it knows, so m1007 must be there before the two-receiver
        // send can happen.
        MeetingSmsVoteTestSupport.enableMeetingsAndSms(session, "E10001");
        home = MeetingSmsVoteTestSupport.home(session);
        // the address book, as the main screen's update dialog loads it (the SMS screen keeps
        // only receivers it knows)
        AddressFixture.sync(session, 2);
    }

    @After
    public void tearDown() {
        // the company's signature that a test had the app cache is not the next app's
        Common.smsSignatures = null;
    }

    /** the company lets the user send office SMS under its signature */
    private void grant(long permissions) {
        // The tests use 2 for a user allowed to send and 1 for a user who is refused a new SMS.
        JSONObject grant = new JSONObject();
        grant.put("corpId", LoginUtil.getEnterpriseCorpId());
        grant.put("memberId", LoginUtil.getCurrentMemberId());
        grant.put("permissions", permissions);
        // The workbench test expects this exact value back in Common.smsSignatures.
        grant.put("smsSignatures", "星河数据");
        session.server.store().table("officeSms").add(grant);
    }

    /** the office SMS screen with the extras its callers (workbench tile, messages row) give */
    private OfficeSmsMainActivity open() {
        // These extras mirror the screen's callers. user_PHONE comes from getCurrentUserName,
        // which the messages-row test expects to equal AppSession.TEL.
        Intent i = new Intent(home, OfficeSmsMainActivity.class);
        i.putExtra("user_id", LoginUtil.getCurrentMemberId());
        i.putExtra("user_name", LoginUtil.getCurrentVwtUsername());
        i.putExtra("corp_id", LoginUtil.getEnterpriseCorpId());
        i.putExtra("user_PHONE", LoginUtil.getCurrentUserName());
        // setup() runs create, start and resume, so the screen has done its first load before it
        // is returned.
        return Robolectric.buildActivity(OfficeSmsMainActivity.class, i).setup().get();
    }

    @Test
    public void writesAndSendsAnSmsThenKeepsItInTheHistory() throws Exception {
        grant(2);
        OfficeSmsMainActivity main = open();
        // Nothing has been sent yet, so the empty tip shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_empt_tip).getVisibility());

        main.findViewById(R.id.tv_create_sms).performClick();
        final Intent[] selector = new Intent[1];
        // The selector opens only after an asynchronous step, so this polls. nextForResult
        // consumes what it pops, so each poll only looks at newly started intents.
        session.idleUntil(() -> (selector[0] = nextForResult(main, AddressMainSelectorActivity.class)) != null, 10000,
                "the contact selector");
        assertEquals(1001, selector[0].getIntExtra("personCount", 0));
        ArrayList<String> chosen = new ArrayList<>();
        // Each receiver is written as name#number#memberId##. The second receiver carries the
        // landline number.
        chosen.add("周明#13800000002#m1002##");
        chosen.add("王工#055163210000#m1007##");
        // Robolectric finds the request code from the intent the selector was started with, so
        // this must be that exact intent.
        shadowOf(main).receiveResult(selector[0], 4, new Intent().putStringArrayListExtra("sendNames", chosen));
        Intent editIntent = nextForResult(main, EditOfficeSmsActivity.class);
        EditOfficeSmsActivity edit = Robolectric.buildActivity(EditOfficeSmsActivity.class, editIntent).setup().get();

        ((EditText) edit.findViewById(R.id.et_content)).setText("明早九点开会");
        edit.findViewById(R.id.ib_ok).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // On this confirm dialog the negative button is the one that sends, as the 发送成功 toast
        // shows.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        session.idleUntil(() -> "发送成功".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the SMS sent");
        JSONObject sent = session.server.store().table("smsSent").get(0);
        // The sender's name is prefixed to the text. For example, 明早九点开会 becomes 来自林晓：明早九点开会.
        assertEquals("来自林晓：明早九点开会", sent.getString("content"));
        // Both receivers are sent, including the landline. Its failure only shows up in the
        // delivery status.
        assertEquals(2, sent.getJSONArray("receivers").size());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // The history reloads from the editor's OK result. Passing editIntent lets the matching
        // request code be found.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        ListView history = main.findViewById(R.id.lv_record);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("来自林晓：明早九点开会", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());

        // its delivery: the mobile number has it, the other number failed
        edit.gotoStatus(sent.getString("smsNo"));
        SmsSendStatusActivity status = Robolectric.buildActivity(SmsSendStatusActivity.class,
                MeetingSmsVoteTestSupport.nextStarted(SmsSendStatusActivity.class)).setup().get();
        TabHost tabs = status.findViewById(android.R.id.tabhost);
        // Tab tags carry their counts, so the tab named 成功(1) appears only once the status has
        // loaded.
        session.idleUntil(() -> shadowOf(tabs).getSpecByTag("成功(1)") != null, 10000, "the send status");
        assertNotNull(shadowOf(tabs).getSpecByTag("失败(1)"));
        assertNotNull(shadowOf(tabs).getSpecByTag("发送中(0)"));
        // The delivery lists land in static fields of Common.
        assertEquals("[m1002]", Common.succMembers.toString());
        assertEquals("[m1007]", Common.failMembers.toString());
    }

    /** the next activity of this class started for a result, skipping others; null when none */
    private static Intent nextForResult(Activity a, Class<?> cls) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        while ((r = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (r.intent.getComponent() != null && cls.getName().equals(r.intent.getComponent().getClassName())) {
                return r.intent;
            }
        }
        return null;
    }

    @Test
    public void refusesANewSmsWithoutThePermission() throws Exception {
        grant(1);
        OfficeSmsMainActivity main = open();
        main.findViewById(R.id.tv_create_sms).performClick();
        session.idleUntil(() -> "您没有发送办公短信的权限，请联系管理员".equals(MeetingSmsVoteTestSupport.lastToast()), 10000,
                "the refusal");
        // The refusal comes before the contact selector, so none was started.
        assertNull(nextForResult(main, AddressMainSelectorActivity.class));
    }

    /** the position of the 办公短信 row of the messages (the adapter's rows are its chatList) */
    private static int smsRow(ListView list) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<ChatListInfo> rows = a == null ? null : ReflectionHelpers.getField(a, "chatList");
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if ("SMS_TALKID_000000".equals(rows.get(i).getListID())) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    @Test
    public void theMessagesRowOpensOfficeSmsOnlyForPermittedUsers() throws Exception {
        // a sent office SMS leaves its row in the messages (what EditOfficeSmsActivity tells the app)
        OfficeSmsInterfaceService.getListener().saveMsgList(0, "明早九点开会", "" + System.currentTimeMillis());
        Activity messages = MeetingSmsVoteTestSupport.tab(home, 0);
        ListView list = messages.findViewById(com.calnolor.jttxl.R.id.lv_list);
        final int[] pos = {-1};
        session.idleUntil(() -> (pos[0] = smsRow(list)) >= 0, 10000, "the 办公短信 row");

        // Each click uses a row view freshly built by getView.
        list.getAdapter().getView(pos[0], null, list).findViewById(com.calnolor.jttxl.R.id.rl_im_info).performClick();
        // The messages row refuses with its own text, which differs from the refusal shown inside
        // the SMS screen.
        session.idleUntil(() -> "您无权限使用".equals(MeetingSmsVoteTestSupport.lastToast()), 10000, "the refusal");

        // Only the grant changes between the two clicks on the same row, so the permission is
        // checked on each click.
        grant(2);
        list.getAdapter().getView(pos[0], null, list).findViewById(com.calnolor.jttxl.R.id.rl_im_info).performClick();
        final Intent[] opened = new Intent[1];
        session.idleUntil(() -> (opened[0] = MeetingSmsVoteTestSupport.nextStarted(OfficeSmsMainActivity.class)) != null, 10000,
                "the office SMS screen");
        assertEquals(LoginUtil.getCurrentMemberId(), opened[0].getStringExtra("user_id"));
        assertEquals(LoginUtil.getEnterpriseCorpId(), opened[0].getStringExtra("corp_id"));
        assertEquals(AppSession.TEL, opened[0].getStringExtra("user_PHONE"));
    }

    @Test
    public void theWorkbenchTileOpensOfficeSmsWithTheCompanysSignature() throws Exception {
        grant(2);
        MeetingSmsVoteTestSupport.tapTile(session, home, "办公短信");
        final Intent[] opened = new Intent[1];
        session.idleUntil(() -> (opened[0] = MeetingSmsVoteTestSupport.nextStarted(OfficeSmsMainActivity.class)) != null, 10000,
                "the office SMS screen");
        assertEquals(LoginUtil.getCurrentMemberId(), opened[0].getStringExtra("user_id"));
        assertEquals("林晓", opened[0].getStringExtra("user_name"));
        // The tile caches the company's signature in a static field, which is why setUp and
        // tearDown reset it.
        assertEquals("星河数据", Common.smsSignatures);
    }

    @Test
    public void searchFindsSentSmsByTheirWordsAndOpensThem() throws Exception {
        open();
        // two sent SMS in the user's own history on the phone (what the editor keeps after a send)
        SmsDbService db = new SmsDbService(RuntimeEnvironment.getApplication());
        String[][] sent = {{"来自林晓：明早九点开会", "周明#13800000002#m1002##"}, {"来自林晓：周五聚餐", "吴芳#13800000003#m1003##"}};
        for (String[] sms : sent) {
            SmsRec rec = new SmsRec();
            rec.setContent(sms[0]);
            rec.setReceivers(sms[1]);
            rec.setLastestEditTime("" + System.currentTimeMillis());
            rec.setTimer("");
            // Both records count in lv_record below, so they are kept as history rather than
            // drafts.
            rec.setDraftFlag("0");
            // The two contents differ, so their hash-based uuids differ too.
            rec.setUuid(sms[0].hashCode() + "");
            db.addSms(rec);
        }
        OfficeSmsMainActivity main = open();
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_record)).getAdapter().getCount());
        main.findViewById(R.id.ll_search).performClick();
        SearchSmsActivity search = Robolectric.buildActivity(SearchSmsActivity.class,
                MeetingSmsVoteTestSupport.nextStarted(SearchSmsActivity.class)).setup().get();
        ListView results = search.findViewById(R.id.lv_search_result);
        ((EditText) search.findViewById(R.id.et_search)).setText("九 点");
        assertEquals(1, results.getAdapter().getCount());
        ((EditText) search.findViewById(R.id.et_search)).setText("周末");
        assertEquals(0, results.getAdapter().getCount());

        ((EditText) search.findViewById(R.id.et_search)).setText("聚餐");
        // With 聚餐 typed, position 0 is the 周五聚餐 record. Its receivers come back as
        // selected_members.
        shadowOf(results).performItemClick(0);
        Intent edit = MeetingSmsVoteTestSupport.nextStarted(EditOfficeSmsActivity.class);
        assertEquals("[吴芳#13800000003#m1003##]", edit.getStringArrayListExtra("selected_members").toString());
    }
}
