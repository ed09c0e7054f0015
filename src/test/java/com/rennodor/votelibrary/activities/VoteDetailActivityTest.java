package com.rennodor.votelibrary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.VWTProtocol.Packet;
import com.calnolor.jttxl.netty.VWTProtocol.ServicePushAction;
import com.calnolor.jttxl.netty.hanlder.ServiceNoHandler;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.bean.ChatType;
import com.calnolor.jttxl.ui.im.db.MessageManager;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.netty.channel.embedded.EmbeddedChannel;

/**
 * Vote detail tests. Each one creates its vote in the session server through VoteFixture and opens
 * the detail screen with the vote id.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteDetailActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private HomeTabHostAcitivity home;

    @Before
    public void setUp() throws Exception {
        home = MeetingSmsVoteTestSupport.home(session);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private VoteDetailActivity open(Intent intent) {
        VoteDetailActivity detail = Robolectric.buildActivity(VoteDetailActivity.class, intent).setup().get();
        // The vote loads asynchronously, and the title stays empty until it arrives.
        session.idleUntil(() -> text(detail, R.id.vote_title_tv).length() > 0, 10000, "the vote");
        return detail;
    }

    /** the row of an option in the detail's list (after the list's header) */
    private static View option(VoteDetailActivity detail, int index) {
        ListView list = detail.findViewById(R.id.vote_choice_listview);
        // The list has a header, so option index 0 sits at the header count.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    @Test
    public void opensFromTheVoteRowOfTheMessagesAndCastsAVote() throws Exception {
        long id = VoteFixture.vote(session.server, "m1002", "周明", "团建时间", 1, VoteFixture.inAnHour(),
                new String[]{"m1001", "m1003"}, "周六", "周日");
        // the chat server's vote push (ServicePushAction type 2004) makes the 投票 row of the messages
        ServicePushAction push = ServicePushAction.newBuilder().setRequestId("r1").setType(2004)
                .setToTelNum(LoginUtil.getCurrentMemberId())
                .setContent("{\"content\":\"周明发起了投票：团建时间\",\"id\":\"" + id + "\"}").build();
        // The EmbeddedChannel feeds the packet through ServiceNoHandler without a network
        // connection. The push travels as the body of a REQUEST packet with the BuinessPushAction
        // head.
        new EmbeddedChannel(new ServiceNoHandler(RuntimeEnvironment.getApplication())).writeInbound(Packet.newBuilder()
                .setMessageType(Packet.MessageType.REQUEST).setHead(Packet.Head.BuinessPushAction).setBody(push.toByteString()).build());

        Activity messages = MeetingSmsVoteTestSupport.tab(home, 0);
        ListView list = messages.findViewById(com.calnolor.jttxl.R.id.lv_list);
        final int[] row = {-1};
        // The vote row's list id is the current member id followed by "vote".
        session.idleUntil(() -> (row[0] = rowOf(list, LoginUtil.getCurrentMemberId() + "vote")) >= 0, 10000, "the vote row");
        list.getAdapter().getView(row[0], null, list).findViewById(com.calnolor.jttxl.R.id.rl_im_info).performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(VoteDetailActivity.class);
        assertNotNull(intent);
        assertEquals(id, intent.getLongExtra("voteId", 0));

        VoteDetailActivity detail = open(intent);
        assertEquals("团建时间", text(detail, R.id.vote_title_tv));
        assertEquals("周明", text(detail, R.id.vote_detail_name_tv));
        assertEquals("进行中", text(detail, R.id.is_over_iv));
        Button vote = detail.findViewById(R.id.vote_btn);
        assertEquals("投票", vote.getText().toString());

        // This selects the second option, 周日. Its option id becomes id_2, as the ballot check
        // below shows.
        option(detail, 1).findViewById(R.id.vote_options_item_ll).performClick();
        vote.performClick();
        session.idleUntil(() -> "已投票".equals(vote.getText().toString()), 10000, "the ballot");
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("共1票", text(detail, R.id.vote_num_tv));
        JSONArray ballots = session.server.store().find("votes", "id", id).getJSONArray("ballots");
        // Option ids are the vote id, an underscore and the option's position plus one. For
        // example, index 1 gives "<id>_2".
        assertEquals(id + "_2", ballots.getJSONObject(0).getJSONArray("optionIds").getString(0));
    }

    /** the position of a chat-list row (the adapter's getItem gives positions, its rows are chatList) */
    private static int rowOf(ListView list, String listId) {
        ListAdapter a = list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        if (a == null) {
            return -1;
        }
        java.util.List<ChatListInfo> rows = ReflectionHelpers.getField(a, "chatList");
        for (int i = 0; i < rows.size(); i++) {
            if (listId.equals(rows.get(i).getListID())) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    @Test
    public void opensFromAVoteMessageInAChat() throws Exception {
        long id = VoteFixture.vote(session.server, "m1002", "周明", "周五聚餐", 1, VoteFixture.inAnHour(),
                new String[]{"m1001", "m1002"}, "火锅", "烧烤");
        String me = LoginUtil.getCurrentMemberId();
        MessageManager mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        ChatListInfo chat = new ChatListInfo();
        // The list id 77 ties the chat, its message and the taskId extra together.
        chat.setListID("77");
        chat.setLoginNum(me);
        chat.setSenderId("项目组");
        chat.setSenderName("项目组");
        chat.setReserve1("m1001,m1002");
        chat.setReserve2(me);
        chat.setType("2");
        chat.setIsType("1");
        chat.setIsDel("false");
        chat.setIsRead("0");
        mm.saveChatListInfo(chat);
        ChatEntity message = new ChatEntity();
        message.setListId("77");
        message.setLoginNum(me);
        message.setUuid("v1");
        message.setChatTime("1000");
        message.setTvInfoTime("1000");
        // reserve3 marks the message as a vote, so it renders as a vote bubble.
        message.setReserve3(ChatType.VOTE.getValue());
        // The fields are separated by #####: sender name, vote id, title, then time. The title is
        // what the bubble shows.
        message.setContent("周明#####" + id + "#####周五聚餐#####2030-01-01  12:00");
        message.setName("周明");
        message.setNameId("m1002");
        message.setIsComeMsg("true");
        message.setState("false");
        message.setReserve1("200");
        mm.saveChatEntity(message);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class)
                .putExtra("taskId", "77").putExtra("taskName", "项目组").putExtra("taskPhone", "m1001,m1002")
                .putExtra("senderId", me).putExtra("type", "2");
        IMDetailActivity screen = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
        // This waits a fixed time rather than polling a condition, to let the chat load its
        // messages.
        session.idleFor(300);

        ListView list = screen.findViewById(com.calnolor.jttxl.R.id.im_message_list);
        // The cast assumes the message list has a header. Without one, this line throws.
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View bubble = messages.getView(0, null, list);
        assertEquals("周五聚餐", ((TextView) bubble.findViewById(com.calnolor.jttxl.R.id.vote_title_tv)).getText().toString());
        bubble.findViewById(com.calnolor.jttxl.R.id.ll_vote).performClick();
        Intent intent = MeetingSmsVoteTestSupport.nextStarted(VoteDetailActivity.class);
        assertEquals(id, intent.getLongExtra("voteId", 0));
        assertEquals("周五聚餐", text(open(intent), R.id.vote_title_tv));
    }

    @Test
    public void showsACastVoteWithItsCountAndAnEndedVoteWithoutTheButton() throws Exception {
        long cast = VoteFixture.vote(session.server, "m1002", "周明", "午餐", 1, VoteFixture.inAnHour(),
                new String[]{"m1001", "m1003"}, "米饭", "面条");
        JSONObject ballot = new JSONObject();
        ballot.put("memberId", "m1001");
        // Option id cast_1 is the first option, which the detail screen then shows as 1票.
        ballot.put("optionIds", JSONArray.parseArray("[\"" + cast + "_1\"]"));
        ballot.put("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        session.server.store().find("votes", "id", cast).getJSONArray("ballots").add(ballot);
        // The deadline was a minute ago, so this vote opens as ended.
        long ended = VoteFixture.vote(session.server, "m1002", "周明", "上周的投票", 1, System.currentTimeMillis() - 60000,
                new String[]{"m1001"}, "是", "否");

        VoteDetailActivity detail = open(new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("voteId", cast));
        assertEquals("已投票", ((Button) detail.findViewById(R.id.vote_btn)).getText().toString());
        assertEquals("共1票", text(detail, R.id.vote_num_tv));
        assertEquals("1票", ((TextView) option(detail, 0).findViewById(R.id.vote_num_tv)).getText().toString());
        // a named vote once cast shows who has voted and who has not
        ListView list = detail.findViewById(R.id.vote_choice_listview);
        // The last adapter position is the footer that holds the participants link.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.findViewById(R.id.see_join_person_ll).performClick();
        VoteJoinPersonDetailActivity people = Robolectric.buildActivity(VoteJoinPersonDetailActivity.class,
                MeetingSmsVoteTestSupport.nextStarted(VoteJoinPersonDetailActivity.class)).setup().get();
        // m1001 and m1003 are the two participants. Only m1001 has a ballot, so the split is one
        // voted and one not.
        session.idleUntil(() -> "参与人列表（2）".equals(text(people, R.id.a_topbar_title_text)), 10000, "the participants");
        assertEquals("已投（1）票", text(people, R.id.is_vote_tv));
        assertEquals("未投（1）票", text(people, R.id.is_not_vote_tv));

        VoteDetailActivity over = open(new Intent(RuntimeEnvironment.getApplication(), VoteDetailActivity.class).putExtra("voteId", ended));
        assertEquals("已结束", text(over, R.id.is_over_iv));
        // An ended vote hides the vote button entirely instead of disabling it.
        assertEquals(View.GONE, over.findViewById(R.id.vote_btn).getVisibility());
    }
}
