package com.calnolor.jttxl.ui.im;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.bramero.library_tbs.view.ServiceBrowserActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Messages tab: tab 0 of the main screen that the login opens.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();
    private String me;
    private MessageManager mm;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        me = LoginUtil.getCurrentMemberId();
        mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private void chat(String listId, String type, String name, String members, long time, String text, boolean unread) {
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
        row.setIsRead(unread ? "0" : "1");
        row.setLastTime(time + "");
        row.setReserve3(time + "");
        mm.saveChatListInfo(row);
        ChatEntity e = new ChatEntity();
        e.setListId(listId);
        e.setLoginNum(me);
        e.setUuid(listId + time);
        e.setChatTime(time + "");
        e.setTvInfoTime(time + "");
        e.setReserve3("1");
        e.setContent(text);
        e.setName("王芳");
        e.setNameId("m1002");
        e.setIsComeMsg("true");
        e.setState(unread ? "false" : "true");
        e.setReserve1("200");
        mm.saveChatEntity(e);
    }

    /** tab "0" of the main screen, started with the tab's Intent as a child of the main screen */
    private IMMainActivity messagesTab() {
        HomeTabHostAcitivity home = session.home().get();
        TabHost tabs = ReflectionHelpers.getField(home, "tabHost");
        // what the real TabHost.addTab also does: each tab's indicator goes into the tab widget,
        // where the main screen puts its badges
        TabWidget widget = ReflectionHelpers.getField(home, "tabWidget");
        for (String tag : new String[]{"0", "1", "2", "3"}) {
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            // (Robolectric's TabHost keeps the indicator as its own child)
            if (indicator.getParent() != widget) {
                if (indicator.getParent() != null) {
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                }
                widget.addView(indicator);
            }
        }
        // the main screen reads the badges out of the tab widget 300 ms after onCreate
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("0")).getContentAsIntent();
        assertEquals(IMMainActivity.class.getName(), tab.getComponent().getClassName());
        ActivityController<IMMainActivity> im = Robolectric.buildActivity(IMMainActivity.class, tab);
        shadowOf(im.get()).setParent(home);
        im.setup();
        session.idleFor(300);
        return im.get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsChatsNewestFirstAndATapOpensTheChat() {
        long now = System.currentTimeMillis();
        chat("77", "2", "项目组", "m1001,m1002,m1003", now - 60000, "周会改到三点", false);
        chat("sm1002", "1", "王芳", "m1002", now, "你好", true);
        IMMainActivity im = messagesTab();

        ListView list = im.findViewById(R.id.lv_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("王芳", text(first, R.id.tv_sender));
        assertEquals("你好", text(first, R.id.tv_content));
        assertEquals("1", text(first, R.id.ll_num_tv));
        assertEquals("项目组", text(second, R.id.tv_sender));

        first.findViewById(R.id.rl_im_info).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IMDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sm1002", open.getStringExtra("taskId"));
        assertEquals("王芳", open.getStringExtra("taskName"));
        assertEquals("1", open.getStringExtra("type"));
    }

    private static ListView list(IMMainActivity im) {
        return im.findViewById(R.id.lv_list);
    }

    private static String rowName(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.tv_sender);
    }

    @Test
    public void searchMatchesNamesByPinyinAndMessagesByText() {
        long now = System.currentTimeMillis();
        chat("77", "2", "项目组", "m1001,m1002,m1003", now - 60000, "周会改到三点", false);
        chat("sm1002", "1", "王芳", "m1002", now, "你好", false);
        IMMainActivity im = messagesTab();
        EditText search = im.findViewById(R.id.search_texts);

        search.setText("wf");
        assertEquals(1, list(im).getAdapter().getCount());
        assertEquals("王芳", rowName(list(im), 0));

        search.setText("三点");
        assertEquals(1, list(im).getAdapter().getCount());
        View hit = list(im).getAdapter().getView(0, null, list(im));
        assertEquals("项目组", text(hit, R.id.tv_sender));
        assertEquals("周会改到三点", text(hit, R.id.tv_content));

        search.setText("没有的");
        assertEquals(View.VISIBLE, im.findViewById(R.id.tv_noresult).getVisibility());
    }

    @Test
    public void longPressPinsAChatOnTopOrDeletesIt() {
        long now = System.currentTimeMillis();
        chat("77", "2", "项目组", "m1001,m1002,m1003", now - 60000, "周会改到三点", false);
        chat("sm1002", "1", "王芳", "m1002", now, "你好", true);
        IMMainActivity im = messagesTab();

        list(im).getAdapter().getView(1, null, list(im)).findViewById(R.id.rl_im_info).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("置顶", menu.getItems()[1].toString());
        menu.clickOnItem(1);
        session.idleFor(300);
        assertEquals("项目组", rowName(list(im), 0));

        list(im).getAdapter().getView(1, null, list(im)).findViewById(R.id.rl_im_info).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        session.idleFor(300);
        assertEquals(1, list(im).getAdapter().getCount());
        assertNull(mm.getChatListInfo("sm1002", me));
        assertTrue(mm.getChatList("sm1002", me).isEmpty());
    }

    @Test
    public void chatsAreKeptInTheUsersFolderWhenExternalStorageIsNotMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        chat("sm1002", "1", "王芳", "m1002", System.currentTimeMillis(), "你好", true);
        assertEquals("王芳", rowName(list(messagesTab()), 0));
        String dataDir = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir;
        assertTrue(new File(dataDir + "/databases/" + LoginUtil.getUserName(RuntimeEnvironment.getApplication()), "im_chat.db").exists());
    }

    private void fixedRow(String listId, String isType, String name, String serviceType) {
        ChatListInfo row = new ChatListInfo();
        row.setListID(listId);
        row.setLoginNum(me);
        row.setSenderId("system");
        row.setSenderName(name);
        row.setType("1");
        row.setIsType(isType);
        row.setIsDel("false");
        row.setIsRead("0");
        row.setReserve3(serviceType);
        row.setLastContent(name);
        row.setLastTime(System.currentTimeMillis() + "");
        mm.saveChatListInfo(row);
    }

    @Test
    public void serviceNumberAndAnnouncementRowsOpenTheirScreens() {
        fixedRow("sn9", "6", "通知服务", "3");
        fixedRow("notice", "5", "我的公告", "");
        IMMainActivity im = messagesTab();
        ListView list = list(im);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.rl_im_info).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if ("通知服务".equals(text(row, R.id.tv_sender))) {
                assertEquals(com.calnolor.jttxl.ui.im.serverno.ServiceNoIMActivity.class.getName(),
                        open.getComponent().getClassName());
                assertEquals("sn9", open.getStringExtra("app_id"));
                assertEquals("通知服务", open.getStringExtra("app_name"));
            } else {
                assertEquals(com.calnolor.jttxl.ui.im.announcement.AnnouncementListActivity.class.getName(),
                        open.getComponent().getClassName());
                assertEquals("1", mm.getChatListInfo("notice", me).getIsRead());
            }
        }
    }

    /** the shown row of the "+" menu with this label */
    private static View menuRow(IMMainActivity im, String label) {
        PopupWindow menu = ReflectionHelpers.getField(im, "popupWindow");
        assertTrue(menu.isShowing());
        ViewGroup rows = (ViewGroup) menu.getContentView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppSession.shows(rows.getChildAt(i)).contains(label)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(label + " not in the menu: " + AppSession.shows(rows));
    }

    @Test
    public void thePlusMenuRowsOpenWhatTheySay() {
        IMMainActivity im = messagesTab();
        im.findViewById(R.id.ll_fasong).performClick();
        menuRow(im, "发起群聊").performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AddressMainSelectorActivity.class.getName(), open.getComponent().getClassName());

        im.findViewById(R.id.ll_fasong).performClick();
        menuRow(im, "邀请好友").performClick();
        open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ServiceBrowserActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("url"), open.getStringExtra("url").endsWith("h5/html/invitefriends/index.html"));
    }
}
