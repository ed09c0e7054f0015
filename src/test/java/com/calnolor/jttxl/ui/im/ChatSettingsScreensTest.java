package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens behind a group chat's settings (IMConfigActivity's rows): chat history search and
 * the chat background. They work on the local chat store only.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsScreensTest {

    /**
     * Every message and chat row below is stored under this member, and the background preference
     * key is built from it.
     */
    private static final String ME = ImTestSupport.MEMBER_ID;
    private MessageManager mm;

    @Before
    public void setUp() {
        // Clears any chats left by an earlier test, so the counts below cover only what this setup
        // stores.
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        mm = MessageManager.getInstance(VWeChatApplication.getInstance());
        ChatListInfo row = new ChatListInfo();
        row.setListID("77");
        row.setLoginNum(ME);
        row.setSenderName("项目组");
        row.setReserve1(ME + ",300,301");
        row.setReserve2(ME);
        row.setReserve3("1000");
        row.setType("2");
        row.setIsType("1");
        row.setIsDel("false");
        mm.saveChatListInfo(row);
        // "会议" is in texts 1 and 3, and "四楼" only in text 3. The asserts in the history-search
        // test depend on this.
        String[] texts = {"早上好", "会议在三楼", "收到", "会议改到四楼"};
        for (int i = 0; i < texts.length; i++) {
            ChatEntity e = new ChatEntity();
            e.setListId("77");
            e.setLoginNum(ME);
            e.setUuid("m" + i);
            // Chat times 1000 to 1003 follow the array order, so text i is message i in the chat's
            // history.
            e.setChatTime((1000 + i) + "");
            e.setTvInfoTime((1000 + i) + "");
            e.setReserve3("1");
            e.setContent(texts[i]);
            e.setName("张三");
            e.setNameId("300");
            e.setIsComeMsg("true");
            e.setState("true");
            e.setReserve1("200");
            mm.saveChatEntity(e);
        }
    }

    /** the group's settings as its chat opens them, then the screen a row of it starts */
    private Intent fromSettingsRow(int rowId) {
        Intent settings = new Intent(VWeChatApplication.getInstance(), IMConfigActivity.class);
        settings.putExtra("taskId", "77");
        settings.putExtra("taskName", "项目组");
        settings.putExtra("taskPhone", ME + ",300,301");
        settings.putExtra("senderId", ME);
        settings.putExtra("currentNum", ME);
        settings.putExtra("type", "2");
        Activity config = Robolectric.buildActivity(IMConfigActivity.class, settings).setup().get();
        config.findViewById(rowId).performClick();
        // IMConfigActivity starts each row's screen for a result. This returns the Intent that row
        // built, with the chat's extras.
        return shadowOf(config).getNextStartedActivityForResult().intent;
    }

    @Test
    public void historySearchFindsMessagesAndOpensTheHistoryAtTheHit() {
        Intent find = fromSettingsRow(R.id.findChatItemRelative);
        FindChatActivity screen = Robolectric.buildActivity(FindChatActivity.class, find).setup().get();
        ((EditText) screen.findViewById(R.id.search_texts)).setText("会议");
        ListView hits = screen.findViewById(R.id.searchChatListView);
        // Two of the four texts contain "会议".
        assertEquals(2, hits.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.search_texts)).setText("不存在");
        // A search with no hits shows the warning text.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.searchWarnTextView).getVisibility());

        ((EditText) screen.findViewById(R.id.search_texts)).setText("四楼");
        hits.performItemClick(hits.getAdapter().getView(0, null, hits), 0, 0);
        Intent item = shadowOf(screen).getNextStartedActivity();
        // "会议改到四楼" is the fourth message (chat time 1003), so the history opens at index 3.
        assertEquals(3, item.getIntExtra("position", -1));
        FindChatItemActivity history = Robolectric.buildActivity(FindChatItemActivity.class, item).setup().get();
        assertEquals("查找聊天记录", ((TextView) history.findViewById(R.id.titleTextView)).getText().toString());
        // The history shows all four messages, not only the ones that matched.
        assertEquals(4, ((ListView) history.findViewById(R.id.im_message_list)).getAdapter().getCount());
    }

    @Test
    public void aChosenBackgroundIsKeptForThatChat() throws Exception {
        Intent setBg = fromSettingsRow(R.id.setChatBg);
        SetChatBgActivity set = Robolectric.buildActivity(SetChatBgActivity.class, setBg).setup().get();
        set.findViewById(R.id.selectChatBackground).performClick();
        Intent select = shadowOf(set).getNextStartedActivityForResult().intent;
        SelectChatBackground screen = Robolectric.buildActivity(SelectChatBackground.class, select).setup().get();
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.containerLinearLayout)).getChildAt(0);
        // The third tile of the first row is the one that yields im_backbg2 below.
        firstRow.getChildAt(2).performClick();
        // The choice finishes the screen only after work posted to the main looper. This polls up
        // to 50 × 20 ms (1 s) and idles the looper each time.
        for (int i = 0; i < 50 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.isFinishing());
        assertEquals(R.drawable.im_backbg2, shadowOf(screen).getResultIntent().getIntExtra("background", 0));
        // Type 1 is stored per chat under "chatBackgroundType" + the chat id, and the drawable
        // under member id + chat id, so other chats keep their own background.
        assertEquals(1, screen.getSharedPreferences("chatBackground", Context.MODE_PRIVATE).getInt("chatBackgroundType77", 0));
        assertEquals(R.drawable.im_backbg2, screen.getSharedPreferences("chatBackground", Context.MODE_PRIVATE).getInt(ME + "77", 0));
    }
}
