package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "我的群组" of the directory: the user's group chats, a row opens the group's chat. */
@RunWith(RobolectricTestRunner.class)
public class WeixinImGroupSelectorActivityTest {

    @Before
    public void setUp() {
        // the chat store of this test (the chat tests' support)
        ImTestSupport.freshChatState();
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
    }

    private static WeixinImGroupSelectorActivity open() {
        return Robolectric.buildActivity(WeixinImGroupSelectorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeixinImGroupSelectorActivity.class)).setup().get();
    }

    @Test
    public void listsTheGroupChatsAndOpensOne() {
        // A group chat row owned by m1. Its type "2" is passed on as the "type" extra of the
        // opened chat, and reserve1 holds the member ids.
        ChatListInfo group = new ChatListInfo();
        group.setListID("g900");
        group.setLoginNum("m1");
        group.setSenderId("项目组");
        group.setSenderName("项目组");
        group.setReserve1("m1,m2,m3");
        group.setType("2");
        group.setIsType("1");
        group.setIsDel("false");
        group.setIsRead("0");
        MessageManager.getInstance(RuntimeEnvironment.getApplication()).saveChatList(group);
        WeixinImGroupSelectorActivity screen = open();
        ListView list = (ListView) screen.findViewById(R.id.lv_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(true, AppSession.shows(list).contains("项目组"));
        // A row click opens IMDetailActivity with the row's list id as taskId.
        list.performItemClick(null, 0, 0);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMDetailActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g900", chat.getStringExtra("taskId"));
        assertEquals("2", chat.getStringExtra("type"));
    }

    @Test
    public void noGroupsShowsTheEmptyNote() {
        WeixinImGroupSelectorActivity screen = open();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noresult).getVisibility());
    }
}
