package com.calnolor.jttxl.ui.im;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as a share target (ACTION_SEND text): the shared text goes into the chat the user picks
 * (opened as the picker opens a one-to-one chat); without a login the share waits for one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageByShareActivityTest {

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
    }

    private static Intent share(String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setClass(VWeChatApplication.getInstance(), MessageByShareActivity.class);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return send;
    }

    @Test
    public void sharedTextIsSentIntoThePickedChat() {
        ImTestSupport.loggedIn(null);
        MessageByShareActivity picker = Robolectric.buildActivity(MessageByShareActivity.class, share("明天的会议资料")).setup().get();
        assertFalse(picker.isFinishing());
        assertEquals("明天的会议资料", VWeChatApplication.getInstance().getCurrentChat().getContent());

        // the picker opens the chosen member's chat
        Intent chatIntent = new Intent(picker, IMDetailActivity.class);
        chatIntent.putExtra("taskId", "s300");
        chatIntent.putExtra("taskName", "张三");
        chatIntent.putExtra("taskPhone", "300");
        chatIntent.putExtra("type", "1");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, chatIntent).setup().get();
        ListView list = chat.findViewById(R.id.im_message_list);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ChatEntity sent = (ChatEntity) messages.getItem(messages.getCount() - 1);
        assertEquals("明天的会议资料", sent.getContent());
        assertEquals("false", sent.getIsComeMsg());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已分享", shadowOf(done).getTitle().toString());
    }

    @Test
    public void withoutALoginTheShareWaitsForTheStartScreen() {
        MessageByShareActivity picker = Robolectric.buildActivity(MessageByShareActivity.class, share("x")).create().get();
        assertTrue(picker.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, VWeChatApplication.getInstance().getPendingIntent().getAction());
    }
}
