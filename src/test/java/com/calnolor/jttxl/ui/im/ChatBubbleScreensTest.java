package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.message.model.MsgRelatedModel;
import com.calnolor.jttxl.ui.im.operate.IMShowImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Taps on message bubbles in a chat: a received location and picture open their screens with what
 * IMDetailActivity's adapter passes them; a sent group message's read state opens its readers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleScreensTest {

    private static final String ME = ImTestSupport.MEMBER_ID;
    // a 1x1 PNG
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    private MessageManager mm;
    private IMDetailActivity chat;

    /**
     * Saves a message received from 张三 (id 300) in chat s300. These tests use reserve3 "4" for a
     * location, "2" for a picture and "1" for text.
     */
    private void message(String uuid, long time, String type, String content, String audioInfo, String showImage,
                         String tvInfoDes, String reserve2) {
        ChatEntity e = new ChatEntity();
        e.setListId("s300");
        e.setLoginNum(ME);
        e.setUuid(uuid);
        e.setChatTime(time + "");
        e.setTvInfoTime(time + "");
        e.setReserve3(type);
        e.setContent(content);
        e.setAudioInfo(audioInfo);
        e.setShowImage(showImage);
        e.setTvInfoDes(tvInfoDes);
        e.setReserve2(reserve2);
        e.setName("张三");
        e.setNameId("300");
        e.setIsComeMsg("true");
        e.setState("true");
        e.setReserve1("200");
        mm.saveChatEntity(e);
    }

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        mm = MessageManager.getInstance(VWeChatApplication.getInstance());
        ChatListInfo row = new ChatListInfo();
        row.setListID("s300");
        row.setLoginNum(ME);
        row.setSenderName("张三");
        row.setReserve1("300");
        row.setReserve2(ME);
        row.setReserve3("1000");
        row.setType("1");
        row.setIsType("1");
        row.setIsDel("false");
        mm.saveChatListInfo(row);
        // Chat times 1000 and 2000 put the location at position 0 and the picture at 1, which the
        // tap() calls rely on. The content is latitude#longitude#place.
        message("loc", 1000, "4", "39.9#116.4#北京西站", "", "", "", "");
        // The picture's data goes in audioInfo, its file name in tvInfoDes and its server path in
        // reserve2.
        message("img", 2000, "2", "temp", PNG, "", "a.png", "group1/M00/img/a.png");
        Intent open = new Intent(VWeChatApplication.getInstance(), IMDetailActivity.class);
        open.putExtra("taskId", "s300");
        open.putExtra("taskName", "张三");
        open.putExtra("taskPhone", "300");
        open.putExtra("senderId", ME);
        open.putExtra("type", "1");
        chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
    }

    /** taps view id of the i-th message of the open chat; the screen it starts */
    private Intent tap(int i, int id) {
        ListView list = chat.findViewById(R.id.im_message_list);
        // The list has header views, so positions are taken from the wrapped adapter. The list's
        // own positions would be shifted by the header count.
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // The bubble is built outside the list, but its click handlers still start activities from
        // chat.
        View bubble = messages.getView(i, null, list);
        bubble.findViewById(id).performClick();
        return shadowOf(chat).getNextStartedActivity();
    }

    @Test
    public void aLocationOpensTheMapAtThatPlace() {
        Intent map = tap(0, R.id.ll_map);
        assertEquals(IMLocation2Activity.class.getName(), map.getComponent().getClassName());
        // From "39.9#116.4#北京西站": 39.9 becomes the latitude and the last part becomes dest.
        assertEquals(39.9, map.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals("北京西站", map.getStringExtra("dest"));
        IMLocation2Activity screen = Robolectric.buildActivity(IMLocation2Activity.class, map).setup().get();
        assertEquals("联系人位置", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void aPictureOpensTheViewerOnThatPicture() {
        Intent viewer = tap(1, R.id.ll_content);
        IMShowImageActivity screen = Robolectric.buildActivity(IMShowImageActivity.class, viewer).setup().get();
        ViewPager pages = screen.findViewById(R.id.viewpagerLayout);
        // The viewer opens on only this chat's one picture.
        assertEquals(1, pages.getAdapter().getCount());
    }

    @Test
    public void aGroupMessagesReadStateOpensItsReaders() {
        ChatListInfo row = new ChatListInfo();
        row.setListID("77");
        row.setLoginNum(ME);
        row.setSenderName("项目组");
        // The member list includes the user, so the group is the user plus 300 and 301.
        row.setReserve1(ME + ",300,301");
        row.setReserve2(ME);
        row.setReserve3("1000");
        row.setType("2");
        row.setIsType("1");
        row.setIsDel("false");
        mm.saveChatListInfo(row);
        ChatEntity mine = new ChatEntity();
        mine.setListId("77");
        mine.setLoginNum(ME);
        mine.setUuid("ask");
        mine.setChatTime("5000");
        mine.setTvInfoTime("5000");
        mine.setReserve3("1");
        mine.setContent("请确认收到");
        mine.setNameId(ME);
        mine.setIsComeMsg("false");
        mine.setState("true");
        mine.setReserve1("200");
        mine.setProtrait(2);
        mm.saveChatEntity(mine);
        // sent with a receipt: everyone but me unread (ChatOp), then the server reports 300 as read
        MsgRelatedSharedPre receipts = new MsgRelatedSharedPre(VWeChatApplication.getInstance());
        receipts.removeSelfFromUnread("ask", ME + ",300,301");
        MsgRelatedModel read = new MsgRelatedModel();
        read.setMsgId("ask");
        read.setReadIds("300");
        // Marking 300 as read leaves only 301 unread: one unread and one read, shown as 1人未读.
        mm.updateMsgRelated(receipts, java.util.Collections.singletonList(read), ME);

        Intent open = new Intent(VWeChatApplication.getInstance(), IMDetailActivity.class);
        open.putExtra("taskId", "77");
        open.putExtra("taskName", "项目组");
        open.putExtra("taskPhone", ME + ",300,301");
        open.putExtra("senderId", ME);
        open.putExtra("type", "2");
        chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();
        ListView list = chat.findViewById(R.id.im_message_list);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View bubble = messages.getView(0, null, list);
        TextView state = bubble.findViewById(R.id.tv_msg_state);
        assertEquals("1人未读", state.getText().toString());
        state.performClick();
        Intent readers = shadowOf(chat).getNextStartedActivity();
        assertEquals("ask", readers.getStringExtra("msg_id"));
        com.calnolor.jttxl.ui.im.message.MessageRelatedActivity screen =
                Robolectric.buildActivity(com.calnolor.jttxl.ui.im.message.MessageRelatedActivity.class, readers).setup().get();
        // The readers list is the second child of the content root's first child. This lookup
        // depends on that layout.
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // Items 0 and 2 are the section headers. Item 1 is the single unread member (301), so the
        // read header follows at 2.
        assertEquals("未读(1)", rows.getAdapter().getItem(0).toString());
        assertEquals("已读(1)", rows.getAdapter().getItem(2).toString());
    }
}
