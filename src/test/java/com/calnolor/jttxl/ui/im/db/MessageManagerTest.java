package com.calnolor.jttxl.ui.im.db;

import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.entity.MessageUnreadCountEntity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.message.db.MsgRelatedSharedPre;
import com.calnolor.jttxl.ui.im.message.model.MsgRelatedModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.*;

/**
 * The storage rules of the local chat store that the chat list and chat screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    private static final String ME = ImTestSupport.MEMBER_ID;
    private MessageManager mm;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        // This is built after freshChatState, so the store opens on this test's context under the
        // mounted storage folder.
        mm = MessageManager.getInstance(VWeChatApplication.getInstance());
    }

    private static ChatListInfo row(String listId, String type, String isDel) {
        ChatListInfo info = new ChatListInfo();
        info.setListID(listId);
        info.setLoginNum(ME);
        info.setSenderName("name-" + listId);
        info.setType(type);
        info.setIsType("1");
        info.setIsDel(isDel);
        info.setIsRead("0");
        return info;
    }

    private static ChatEntity msg(String listId, String uuid, long time, String type, String content, boolean incoming) {
        ChatEntity e = new ChatEntity();
        e.setListId(listId);
        e.setLoginNum(ME);
        e.setUuid(uuid);
        e.setChatTime(time + "");
        e.setTvInfoTime(time + "");
        e.setReserve3(type);
        e.setContent(content);
        e.setName("张三");
        e.setNameId("300");
        e.setIsComeMsg(incoming ? "true" : "false");
        e.setState(incoming ? "false" : "true");
        e.setReserve1("200");
        return e;
    }

    @Test
    public void savingAMessageTwiceKeepsOneRowPerAccount() {
        int id = mm.saveChatEntity(msg("#300", "u1", 1000, "1", "hi", true));
        assertTrue(id > 0);
        // -2 means the same uuid was already saved for this account. The same uuid under account
        // 201 is stored separately, and getChatList only sees ME's row.
        assertEquals(-2, (int) mm.saveChatEntity(msg("#300", "u1", 1000, "1", "hi", true)));
        ChatEntity other = msg("#300", "u1", 1000, "1", "hi", true);
        other.setLoginNum("201");
        assertTrue(mm.saveChatEntity(other) > 0);
        assertEquals(1, mm.getChatList("#300", ME).size());
    }

    @Test
    public void chatListRowSavedAgainIsUpdatedAndPartialUpdatesKeepOtherFields() {
        mm.saveChatListInfo(row("#300", "1", "false"));
        ChatListInfo again = row("#300", "1", "false");
        again.setSenderName("李四");
        // Saving the same listId for the same account updates the row instead of adding one, so
        // one row remains.
        mm.saveChatListInfo(again);
        assertEquals(1, mm.getChatList(ME).size());

        ChatListInfo partial = new ChatListInfo();
        partial.setListID("#300");
        partial.setLoginNum(ME);
        partial.setIsRead("1");
        // Only isRead is set. The stored sender name must survive, so fields left null are not
        // written.
        mm.updateChatListInfo(partial);
        ChatListInfo stored = mm.getChatListInfo("#300", ME);
        assertEquals("李四", stored.getSenderName());
        assertEquals("1", stored.getIsRead());
        assertNull(mm.getChatListInfo("#300", "201"));
    }

    @Test
    public void chatListShowsVisibleRowsWithTheirNewestMessage() {
        mm.saveChatListInfo(row("#300", "1", "false"));
        mm.saveChatListInfo(row("55", "2", "false"));
        // isDel "true" keeps this row out of the list, which leaves 2 rows.
        mm.saveChatListInfo(row("#hidden", "1", "true"));
        mm.saveChatEntity(msg("#300", "a", 1000, "1", "old", true));
        mm.saveChatEntity(msg("#300", "b", 3000, "2", "/img.jpg", false));
        // This message is saved after the one at 3000 but is older. The row must show the newest
        // by time, type "2" shown as "[图片]".
        mm.saveChatEntity(msg("#300", "c", 2000, "1", "middle", true));
        mm.saveChatEntity(msg("55", "d", 4000, "1", "大家好", true));

        List<ChatListInfo> rows = mm.getListInfosWithContent(ME);
        assertEquals(2, rows.size());
        for (ChatListInfo info : rows) {
            if ("#300".equals(info.getListID())) {
                assertEquals("[图片]", info.getLastContent());
                assertEquals("3000", info.getLastTime());
            } else {
                // a group row names who wrote the last message
                assertEquals("张三:大家好", info.getLastContent());
            }
        }

        ChatEntity revoked = msg("55", "e", 5000, "1", "", true);
        // As asserted below, protrait 5 on the group row shows a revoke notice, and protrait 16
        // hides its content behind "[悄悄话]".
        revoked.setProtrait(5);
        mm.saveChatEntity(revoked);
        ChatEntity burn = msg("#300", "f", 6000, "1", "secret", true);
        burn.setProtrait(16);
        mm.saveChatEntity(burn);
        for (ChatListInfo info : mm.getListInfosWithContent(ME)) {
            assertEquals("#300".equals(info.getListID()) ? "[悄悄话]" : "张三撤回了一条消息", info.getLastContent());
        }
    }

    @Test
    public void unreadCountsFollowReadStateAndSkipHiddenChats() {
        mm.saveChatListInfo(row("#300", "1", "false"));
        mm.saveChatListInfo(row("#301", "1", "true"));
        mm.saveChatEntity(msg("#300", "a", 1000, "1", "1", true));
        mm.saveChatEntity(msg("#300", "b", 2000, "1", "2", true));
        // Outgoing messages and messages in a hidden chat (#301) are not counted, so 2 of the 4
        // messages are unread.
        mm.saveChatEntity(msg("#300", "c", 3000, "1", "mine", false));
        mm.saveChatEntity(msg("#301", "d", 3000, "1", "hidden", true));

        assertEquals(2, mm.countUnreadListIds("#300", ME));
        assertEquals(2, mm.getUnreadMessageCount());
        List<MessageUnreadCountEntity> counts = mm.getUnreadCounts();
        assertEquals(1, counts.size());
        assertEquals(ME, counts.get(0).getMemberId());
        assertEquals(2, counts.get(0).getUnreadCount());

        mm.markAllRead(null, "#300", ME);
        assertEquals(0, mm.countUnreadListIds("#300", ME));
        assertEquals("1", mm.getChatListInfo("#300", ME).getIsRead());
        assertEquals(0, mm.getUnreadMessageCount());
    }

    @Test
    public void pagesRunFromTheNewestAndComeBackOldestFirst() {
        for (int i = 1; i <= 5; i++) {
            mm.saveChatEntity(msg("#300", "m" + i, i * 1000, "1", "m" + i, true));
        }
        // Page 1 of size 2 holds the two newest messages, returned oldest first (m4, m5). Page 3
        // holds only m1.
        List<ChatEntity> first = mm.getChatEntitiesByPage("#300", ME, 1, 2);
        assertEquals("m4", first.get(0).getContent());
        assertEquals("m5", first.get(1).getContent());
        // These are the messages older than m4's time: m2 and m3, oldest first.
        List<ChatEntity> before = mm.getChatEntitiesBefore("#300", ME, 2, 2, first.get(0).getTvInfoTime());
        assertEquals("m2", before.get(0).getContent());
        assertEquals("m3", before.get(1).getContent());
        assertEquals(1, mm.getChatEntitiesByPage("#300", ME, 3, 2).size());
    }

    @Test
    public void searchFindsTextMessagesOnlyAndClearingKeepsTheChat() {
        mm.saveChatListInfo(row("#300", "1", "false"));
        mm.saveChatEntity(msg("#300", "a", 1000, "1", "会议在三楼", true));
        // Type "6" also contains "会议" but must not match. Only type "1" messages are searched.
        mm.saveChatEntity(msg("#300", "b", 2000, "6", "会议纪要.doc", true));
        List<ChatEntity> found = mm.searchTextMessages(ME, "会议");
        assertEquals(1, found.size());
        assertEquals("a", found.get(0).getUuid());
        assertEquals(1, mm.searchChatList("-1", ME, "三楼").size());

        // Clearing deletes the messages but keeps the chat row, with its last content emptied.
        mm.clearChatList("#300", ME);
        assertEquals(0, mm.getChatList("#300", ME).size());
        ChatListInfo kept = mm.getChatListInfo("#300", ME);
        assertNotNull(kept);
        assertEquals("", kept.getLastContent());
    }

    @Test
    public void sendingMessagesTimeOutToFailedAndReadBurnMessagesGo() {
        // Three minutes old and still "sending": deleteExpiredSending turns it to "false", while
        // the one sent just now keeps "sending".
        ChatEntity stale = msg("#300", "s1", System.currentTimeMillis() - 3 * 60 * 1000, "1", "stale", false);
        stale.setReserve1("sending");
        int staleId = mm.saveChatEntity(stale);
        ChatEntity fresh = msg("#300", "s2", System.currentTimeMillis(), "1", "fresh", false);
        fresh.setReserve1("sending");
        mm.saveChatEntity(fresh);
        ChatEntity burnt = msg("#300", "s3", 1000, "1", "seen", true);
        burnt.setProtrait(9);
        mm.saveChatEntity(burnt);

        mm.deleteExpiredSending();
        // The read protrait-9 message is removed, so it is no longer found by uuid.
        mm.deleteProtraitDetails();
        assertEquals("false", mm.getChatEntity("#300", ME, staleId).getReserve1());
        assertEquals("sending", mm.findChatEntity("s2", ME).getReserve1());
        assertNull(mm.findChatEntity("s3", ME));
    }

    @Test
    public void receiptsOfReceivedMessagesAreCollectedOnce() {
        MsgRelatedSharedPre pre = new MsgRelatedSharedPre(VWeChatApplication.getInstance());
        ChatEntity ask = msg("55", "r1", 1000, "1", "please read", true);
        ask.setProtrait(4);
        mm.saveChatEntity(ask);
        ChatEntity done = msg("55", "r2", 2000, "1", "already answered", true);
        done.setProtrait(4);
        mm.saveChatEntity(done);
        // ChatManager marks a receipt as owed when the message arrives
        pre.markReceiptReceived(ME, "r1");

        List<MsgRelatedModel> receipts = mm.queryRelatedMessages(pre, "55", ME);
        // r2 was never marked as owed, so only r1 comes back, addressed to the sender's nameId.
        assertEquals(1, receipts.size());
        assertEquals("r1", receipts.get(0).getMsgId());
        assertEquals("300", receipts.get(0).getToRoleId());
        // Querying again returns nothing, so each receipt is collected once.
        assertTrue(mm.queryRelatedMessages(pre, "55", ME).isEmpty());
    }
}
