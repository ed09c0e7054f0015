package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.chatserver.ChatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen opened as a chat list row opens it (IMMainAdapter: taskId, taskName, taskPhone,
 * senderId, type).
 */
@RunWith(RobolectricTestRunner.class)
public class IMDetailActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private String me;
    private MessageManager mm;

    @Before
    public void setUp() {
        // Clears any chats left by an earlier test. Rows are stored per test through storeChat.
        ImTestSupport.freshChatState();
    }

    private ChatListInfo storeChat(String listId, String type, String name, String members) {
        // The member id is read here, after the session rule has logged in. storeMessage relies on
        // me and mm set here, so storeChat must run first.
        me = LoginUtil.getCurrentMemberId();
        mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        ChatListInfo row = new ChatListInfo();
        row.setListID(listId);
        row.setLoginNum(me);
        row.setSenderId(name);
        row.setSenderName(name);
        row.setReserve1(members);
        row.setReserve2(me);
        row.setType(type);
        row.setIsType("1");
        row.setIsDel("false");
        row.setIsRead("0");
        mm.saveChatListInfo(row);
        return row;
    }

    private void storeMessage(String listId, String uuid, long time, String text, boolean incoming) {
        ChatEntity e = new ChatEntity();
        e.setListId(listId);
        e.setLoginNum(me);
        e.setUuid(uuid);
        e.setChatTime(time + "");
        e.setTvInfoTime(time + "");
        e.setReserve3("1");
        e.setContent(text);
        e.setName(incoming ? "王芳" : "林晓");
        // Incoming messages come from m1002, and outgoing ones from this member.
        e.setNameId(incoming ? "m1002" : me);
        e.setIsComeMsg(incoming ? "true" : "false");
        e.setState(incoming ? "false" : "true");
        e.setReserve1("200");
        mm.saveChatEntity(e);
    }

    /** the Intent IMMainAdapter builds for a row */
    private static Intent rowIntent(ChatListInfo row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class);
        intent.putExtra("taskId", row.getListID());
        intent.putExtra("taskName", row.getSenderName());
        intent.putExtra("taskPhone", row.getReserve1());
        intent.putExtra("senderId", row.getReserve2());
        intent.putExtra("type", row.getType());
        return intent;
    }

    @Test
    public void aOneToOneChatShowsItsNameAndMessagesAndIsMarkedRead() {
        ChatListInfo row = storeChat("sm1002", "1", "王芳", "m1002");
        storeMessage("sm1002", "a", 1000, "你好", true);
        storeMessage("sm1002", "b", 2000, "在的", false);
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
        session.idleFor(300);

        assertEquals("王芳", ((TextView) chat.findViewById(R.id.txt_sender)).getText().toString());
        ListView list = chat.findViewById(R.id.im_message_list);
        // The message list has header views, so its adapter wraps the one that holds the messages.
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, messages.getCount());
        // Item 0 is the older message (time 1000), so messages run oldest first.
        assertEquals("你好", ((ChatEntity) messages.getItem(0)).getContent());
        // Marking the chat read isn't done by the time setup returns, so the test polls for up to
        // 5 s.
        session.idleUntil(() -> mm.countUnreadListIds("sm1002", me) == 0, 5000, "chat marked read");
    }

    @Test
    public void aTypedMessageGoesToTheChatServerAndIsMarkedSent() {
        ChatListInfo row = storeChat("sm1002", "1", "王芳", "m1002");
        ChatServer chat = ChatServer.start();
        try {
            ImTestSupport.connectChat(session, chat, me);
            IMDetailActivity screen = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
            ((EditText) screen.findViewById(R.id.msg_content)).setText("明天见");
            screen.findViewById(R.id.msg_submit).performClick();

            session.idleUntil(() -> !chat.messages().isEmpty(), 10000, "message at the chat server");
            VWTProtocol.ImMessage sent = chat.messages().get(0);
            assertEquals("明天见", sent.getContent());
            assertEquals(me, sent.getFrom());
            assertEquals("m1002", sent.getTo());
            // Target type 1 matches the chat's type "1", a one-to-one chat, and the recipient is
            // the chat's member m1002.
            assertEquals(1, sent.getTargetType());
            // The local copy's reserve1 becomes "200" only after the server accepts the message.
            session.idleUntil(() -> "200".equals(mm.findChatEntity(sent.getMsgUUID(), me).getReserve1()), 10000,
                    "message marked sent");
            // The input box is emptied once the message is sent.
            assertEquals("", ((EditText) screen.findViewById(R.id.msg_content)).getText().toString());
        } finally {
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }

    @Test
    public void theFirstMessagesOfAnEmptyChatReuseItsPlaceholderRow() {
        ChatListInfo row = storeChat("sm1002", "1", "王芳", "m1002");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
        ListView list = chat.findViewById(R.id.im_message_list);
        BaseIMAdapter messages = (BaseIMAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // An empty chat still yields row 0, a placeholder, which the test keeps for reuse below.
        android.view.View placeholder = messages.getView(0, null, list);

        storeMessage("sm1002", "a", 1000, "你好", false);
        storeMessage("sm1002", "b", 2000, "在吗", false);
        messages.setChatList(mm.getChatList("sm1002", me));
        // the list hands the placeholder back for an outgoing row: both have view type 1
        android.view.View second = messages.getView(1, placeholder, list);
        assertEquals("在吗", ((TextView) second.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aGroupChatTitleCountsItsMembers() {
        ChatListInfo row = storeChat("77", "2", "项目组", "m1001,m1002,m1003");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
        // The title appends the member count, here the 3 comma-separated ids.
        assertEquals("项目组(3人)", ((TextView) chat.findViewById(R.id.txt_sender)).getText().toString());
    }

    @Test
    public void typingAtInAGroupChatPicksTheMemberToMention() {
        ImTestSupport.syncAddressBook(session);
        ChatListInfo row = storeChat("77", "2", "项目组", me + ",m1002,m1003");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
        EditText input = chat.findViewById(R.id.msg_content);
        // typed: the character goes in at the cursor, which moves past it
        input.getText().insert(input.getSelectionStart(), "@");

        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PersonSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        PersonSelectorActivity selector = Robolectric.buildActivity(PersonSelectorActivity.class, pick.intent).setup().get();
        ListView people = selector.findViewById(R.id.lv_list);
        // The three members less this member leaves two to pick from.
        assertEquals(2, people.getAdapter().getCount());
        ((EditText) selector.findViewById(R.id.search_text)).setText("周");
        // "周" narrows the list to 周明.
        assertEquals(1, people.getAdapter().getCount());
        people.getAdapter().getView(0, null, people).performClick();
        assertTrue(selector.isFinishing());

        shadowOf(chat).receiveResult(pick.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The result replaces the typed "@" with "@" + the name + a space, with no doubled "@".
        assertEquals("@周明 ", input.getText().toString());
    }

    /** the emoji panel's delete key, with the cursor just after an emoji within the text, removes the whole emoji */
    @Test
    public void theEmojiDeleteKeyRemovesAWholeEmojiWithinTheText() {
        ChatListInfo row = storeChat("sm1002", "1", "王芳", "m1002");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, rowIntent(row)).setup().get();
        session.idleFor(300);
        EditText input = chat.findViewById(R.id.msg_content);
        ViewGroup pages = chat.findViewById(R.id.tabpager);
        // Measuring makes the pager create its emoji pages, so page 0 exists as a GridView.
        pages.measure(0, 0);
        GridView faces = (GridView) pages.getChildAt(0);
        // Position 0 inserts an emoji. Position 20 of the same grid is the delete key.
        faces.performItemClick(null, 0, 0);
        int afterEmoji = input.getSelectionStart();
        input.getText().append("好");
        // Puts the cursor back just after the emoji and before "好", so the delete key has to
        // remove a whole emoji within the text.
        input.setSelection(afterEmoji);
        faces.performItemClick(null, 20, 20);
        assertEquals("好", input.getText().toString());
    }

    @Test
    public void withoutAChatIdTheScreenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class);
        // A chat is stored, so the screen closes because taskId is missing, not because the store
        // is empty.
        storeChat("x", "1", "x", "x");
        // Only onCreate runs; the screen must already be finishing at that point.
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, intent).create().get();
        assertTrue(chat.isFinishing());
    }
}
