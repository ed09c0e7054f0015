package com.calnolor.jttxl.ui.im;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.Constant;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.groupmanage.view.GroupDeleteMemberActivity;
import com.calnolor.jttxl.netty.VWTProtocol;
import com.calnolor.jttxl.netty.util.ACache;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.chatserver.ChatServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's settings, opened from the chat's title bar ("more"), as IMDetailActivity opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class IMConfigActivityTest {

    /**
     * The logged-in session supplies the member id, the address book and the idling helpers.
     */
    @Rule
    public AppSession session = AppSession.loggedIn();
    private String me;
    private MessageManager mm;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        me = LoginUtil.getCurrentMemberId();
        mm = MessageManager.getInstance(RuntimeEnvironment.getApplication());
        ChatListInfo row = new ChatListInfo();
        row.setListID("77");
        row.setLoginNum(me);
        row.setSenderName("项目组");
        // Three comma-separated ids give the "(3人)" title. m1002 and m1003 come from the synced
        // address book.
        row.setReserve1(me + ",m1002,m1003");
        row.setReserve2(me);
        row.setType("2");
        row.setIsType("1");
        row.setIsDel("false");
        row.setReserve3("1000");
        mm.saveChatListInfo(row);
        ChatEntity e = new ChatEntity();
        e.setListId("77");
        e.setLoginNum(me);
        e.setUuid("g1");
        e.setChatTime("1000");
        e.setTvInfoTime("1000");
        e.setReserve3("1");
        e.setContent("周会改到三点");
        e.setNameId("m1002");
        e.setIsComeMsg("true");
        e.setState("true");
        e.setReserve1("200");
        mm.saveChatEntity(e);
    }

    /** the group chat opened from the chat list, then its "more" button */
    private IMConfigActivity openSettings() {
        // Member tiles show address-book names, so the book is synced before the chat opens.
        ImTestSupport.syncAddressBook(session);
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), IMDetailActivity.class);
        chatIntent.putExtra("taskId", "77");
        chatIntent.putExtra("taskName", "项目组");
        chatIntent.putExtra("taskPhone", me + ",m1002,m1003");
        chatIntent.putExtra("senderId", me);
        chatIntent.putExtra("type", "2");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, chatIntent).setup().get();
        chat.findViewById(R.id.ll_more).performClick();
        Intent settings = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(IMConfigActivity.class.getName(), settings.getComponent().getClassName());
        IMConfigActivity screen = Robolectric.buildActivity(IMConfigActivity.class, settings).setup().get();
        // Gives the screen 200 ms to load its member tiles before the tests read them.
        session.idleFor(200);
        return screen;
    }

    private static List<String> memberNames(IMConfigActivity screen) {
        List<String> names = new ArrayList<>();
        ViewGroup rows = screen.findViewById(R.id.senderGroupLinear);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                // Only tiles whose second child is a TextView are counted. The creator's "+" and
                // "-" tiles don't add names, so the tests expect exactly three.
                if (tile instanceof ViewGroup && ((ViewGroup) tile).getChildAt(1) instanceof TextView) {
                    names.add(((TextView) ((ViewGroup) tile).getChildAt(1)).getText().toString());
                }
            }
        }
        return names;
    }

    @Test
    public void showsTheMembersAndClearsTheHistoryOnConfirmation() {
        IMConfigActivity screen = openSettings();
        assertEquals("聊天信息(3人)", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("林晓", "周明", "吴芳"), memberNames(screen));

        screen.findViewById(R.id.clearChatItemRelative).performClick();
        // Nothing is cleared until the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleFor(100);
        assertTrue(mm.getChatList("77", me).isEmpty());
        // Clearing the history removes the messages but keeps the chat's list row.
        assertNotNull(mm.getChatListInfo("77", me));
    }

    @Test
    public void muteSwitchesTheGroupsNotificationSoundOff() {
        IMConfigActivity screen = openSettings();
        ACache cache = ACache.get(screen);
        // Each click toggles the flag. The first click mutes ("true"), the second unmutes
        // ("false").
        screen.findViewById(R.id.isShutMsgAlertRelative).performClick();
        assertEquals("true", cache.getAsString(Constant.soundPrefix + "77"));
        screen.findViewById(R.id.isShutMsgAlertRelative).performClick();
        assertEquals("false", cache.getAsString(Constant.soundPrefix + "77"));
    }

    @Test
    public void theCreatorRenamesTheGroupOnTheChatServer() {
        ChatServer chat = ChatServer.start();
        try {
            // The server group's creator is this member, which is what allows the rename.
            chat.addGroup(77, "项目组", me + ",m1002,m1003", me);
            ImTestSupport.connectChat(session, chat, me);
            IMConfigActivity screen = openSettings();
            screen.findViewById(R.id.changeGroupNameRelative).performClick();
            Intent rename = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals("项目组", rename.getStringExtra("groupName"));
            ChangeGroupNameActivity edit = Robolectric.buildActivity(ChangeGroupNameActivity.class, rename).setup().get();
            ((EditText) edit.findViewById(R.id.groupNameEditText)).setText("周会小组");
            edit.findViewById(R.id.ok).performClick();

            // The rename needs a round trip to the chat server. The editor finishes only once the
            // answer arrives, so the test waits up to 10 s.
            session.idleUntil(edit::isFinishing, 10000, "rename answered");
            assertEquals("周会小组", chat.group(77).name);
            assertEquals("周会小组", mm.getChatListInfo("77", me).getSenderName());
            assertEquals("周会小组", shadowOf(edit).getResultIntent().getStringExtra("groupName"));
        } finally {
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }

    @Test
    public void theCreatorRemovesAMemberOnTheChatServer() throws Exception {
        ChatServer chat = ChatServer.start();
        try {
            // A fourth member is added both locally and on the server, so the two agree before the
            // removal.
            String four = me + ",m1002,m1003,m1004";
            ChatListInfo row = mm.getChatListInfo("77", me);
            row.setReserve1(four);
            mm.saveChatListInfo(row);
            chat.addGroup(77, "项目组", four, me);
            ImTestSupport.connectChat(session, chat, me);
            IMConfigActivity screen = openSettings();
            assertEquals("聊天信息(4人)", ((TextView) screen.findViewById(R.id.title)).getText().toString());
            // the creator's "-" tile comes last, after "+"
            ViewGroup rows = screen.findViewById(R.id.senderGroupLinear);
            ViewGroup lastRow = (ViewGroup) rows.getChildAt(rows.getChildCount() - 1);
            ((ViewGroup) lastRow.getChildAt(lastRow.getChildCount() - 1)).getChildAt(0).performClick();
            Intent remove = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(GroupDeleteMemberActivity.class.getName(), remove.getComponent().getClassName());

            GroupDeleteMemberActivity pick = Robolectric.buildActivity(GroupDeleteMemberActivity.class, remove).setup().get();
            RecyclerView list = pick.findViewById(R.id.group_members);
            // A RecyclerView has no child rows until it is measured and laid out. 2000 px is tall
            // enough to hold every member.
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            View picked = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                if ("郑强".equals(((TextView) list.getChildAt(i).findViewById(R.id.member_name)).getText().toString())) {
                    picked = list.getChildAt(i);
                }
            }
            // If no row shows 郑强, picked stays null and the test fails here.
            picked.performClick();
            pick.findViewById(R.id.delete).performClick();
            session.idleUntil(pick::isFinishing, 10000, "removal answered");

            // m1004 (郑强) is gone from the server's member list, leaving the original three.
            assertEquals(me + ",m1002,m1003", chat.group(77).members);
            assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
            // Robolectric doesn't deliver results between activities, so the picker's result is
            // handed back by hand.
            shadowOf(screen).receiveResult(remove, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
            session.idleFor(200);
            assertEquals(Arrays.asList("林晓", "周明", "吴芳"), memberNames(screen));
            assertEquals("聊天信息(3人)", ((TextView) screen.findViewById(R.id.title)).getText().toString());
            assertEquals(me + ",m1002,m1003", mm.getChatListInfo("77", me).getReserve1());
            // The removal also leaves a notice message in the chat's history.
            assertTrue(mm.getChatList("77", me).stream().anyMatch(e -> "将郑强移出了群聊".equals(e.getContent())));
            // the removed member's client is told it was removed (type 6 to it: it drops the chat)
            VWTProtocol.TaskGroup told = VWTProtocol.TaskGroup.parseFrom(chat.pending("m1004").get(0).getBody());
            assertEquals(6, told.getType());
            assertEquals("m1004", told.getOperationMembers());
        } finally {
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }

    @Test
    public void theGroupsQrCodeCarriesItsJoinToken() throws Exception {
        ChatServer chat = ChatServer.start();
        try {
            chat.addGroup(77, "项目组", me + ",m1002,m1003", me);
            ImTestSupport.connectChat(session, chat, me);
            IMConfigActivity screen = openSettings();
            screen.findViewById(R.id.twoDimRelative).performClick();
            Intent qr = shadowOf(screen).getNextStartedActivityForResult().intent;
            TwoDimensionalBarCodeActivity code = Robolectric.buildActivity(TwoDimensionalBarCodeActivity.class, qr).setup().get();
            assertEquals("项目组", ((TextView) code.findViewById(R.id.groupNameTextView)).getText().toString());
            ImageView image = code.findViewById(R.id.twoDimImageView);
            session.idleUntil(() -> image.getDrawable() != null, 10000, "QR code");
            android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            // PURE_BARCODE tells the reader the bitmap holds only the code, with no surroundings
            // to search.
            String content = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(
                    new com.google.zxing.common.HybridBinarizer(new com.google.zxing.RGBLuminanceSource(
                            bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, true)).getText();
            // The decoded text must carry both the group's server-issued token and its id, 77.
            assertTrue(content, content.contains(chat.group(77).token));
            assertTrue(content, content.contains("77"));
            assertFalse(code.isFinishing());
        } finally {
            ImTestSupport.disconnectChat();
            chat.stop();
        }
    }
}
