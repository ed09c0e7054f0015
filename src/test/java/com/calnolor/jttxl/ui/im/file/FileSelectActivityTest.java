package com.calnolor.jttxl.ui.im.file;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.IMDetailActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.bean.ChatEntity;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sending a file from a chat: the "+" panel's 文件 opens the file picker on the storage, the
 * picked file comes back to the chat as a file message.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSelectActivityTest {

    private static final String ME = ImTestSupport.MEMBER_ID;

    private static View functionItem(IMDetailActivity chat, String name) {
        ViewPager pages = chat.findViewById(R.id.gridviewpager);
        GridView first = (GridView) pages.getAdapter().instantiateItem(pages, 0);
        for (int i = 0; i < first.getAdapter().getCount(); i++) {
            View item = first.getAdapter().getView(i, null, first);
            if (name.equals(((TextView) item.findViewById(R.id.function_item_name)).getText().toString())) {
                return item;
            }
        }
        throw new AssertionError("no " + name + " in the + panel");
    }

    @Test
    public void aPickedFileIsSentIntoTheChat() throws Exception {
        ImTestSupport.freshChatState();
        ImTestSupport.loggedIn(null);
        File doc = new File(FileSelectActivity.EXTERNAL_ROOT, "会议纪要#2.doc");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write(new byte[2048]);
        }
        ChatListInfo row = new ChatListInfo();
        row.setListID("s300");
        row.setLoginNum(ME);
        row.setSenderName("张三");
        row.setReserve1("300");
        row.setReserve3("1000");
        row.setType("1");
        row.setIsType("1");
        row.setIsDel("false");
        MessageManager.getInstance(VWeChatApplication.getInstance()).saveChatListInfo(row);
        Intent open = new Intent(VWeChatApplication.getInstance(), IMDetailActivity.class);
        open.putExtra("taskId", "s300");
        open.putExtra("taskName", "张三");
        open.putExtra("taskPhone", "300");
        open.putExtra("senderId", ME);
        open.putExtra("type", "1");
        IMDetailActivity chat = Robolectric.buildActivity(IMDetailActivity.class, open).setup().get();

        chat.findViewById(R.id.msg_add).performClick();
        functionItem(chat, "文件").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(5, pick.intent.getIntExtra("MAX_COUNT", 0));

        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, pick.intent).setup().get();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView files = picker.findViewById(R.id.lv_file_list);
        int at = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View item = files.getAdapter().getView(i, null, files);
            if ("会议纪要#2.doc".equals(((TextView) item.findViewById(R.id.filedialogitem_name)).getText().toString())) {
                files.performItemClick(item, i, i);
                at = i;
            }
        }
        assertTrue("the file is listed", at >= 0);
        assertEquals("发送(1)", ((TextView) picker.findViewById(R.id.send_btn)).getText().toString());
        picker.findViewById(R.id.send_btn).performClick();
        assertTrue(picker.isFinishing());
        ArrayList<String> chosen = shadowOf(picker).getResultIntent().getStringArrayListExtra("CHOICE_LIST");
        assertEquals(1, chosen.size());
        assertTrue(chosen.get(0).startsWith(doc.getAbsolutePath() + "#"));

        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ListView list = chat.findViewById(R.id.im_message_list);
        ListAdapter messages = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        ChatEntity sent = (ChatEntity) messages.getItem(messages.getCount() - 1);
        assertEquals("6", sent.getReserve3());
        assertEquals(doc.getAbsolutePath(), sent.getAudioInfo());
        assertEquals("false", sent.getIsComeMsg());
    }

    @Test
    public void aFileIsPickedUnderAGermanLocale() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(FileSelectActivity.EXTERNAL_ROOT, "bericht.txt"))) {
            out.write(new byte[2048]);
        }
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            ListView files = picker.findViewById(R.id.lv_file_list);
            for (int i = 0; i < files.getAdapter().getCount(); i++) {
                View item = files.getAdapter().getView(i, null, files);
                if ("bericht.txt".equals(((TextView) item.findViewById(R.id.filedialogitem_name)).getText().toString())) {
                    files.performItemClick(item, i, i);
                }
            }
            assertEquals("发送(1)", ((TextView) picker.findViewById(R.id.send_btn)).getText().toString());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void theChosenFilesComeBackCountedEvenWithAHashInAPath() {
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(FileSelectActivity.EXTERNAL_ROOT + "/C#入门.pdf#2048");
        Intent open = new Intent(VWeChatApplication.getInstance(), FileSelectActivity.class).putStringArrayListExtra("CHOICE_LIST", chosen);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class, open).setup().get();
        assertEquals("已选2.0K", ((TextView) picker.findViewById(R.id.tv_desall_size)).getText().toString());
        assertEquals("发送(1)", ((TextView) picker.findViewById(R.id.send_btn)).getText().toString());
    }

    @Test
    public void theShownRowsStayUntilAFolderLoadIsShown() throws Exception {
        File folder = new File(FileSelectActivity.EXTERNAL_ROOT, "资料");
        folder.mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the folder is read before the screen's next turn
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView files = picker.findViewById(R.id.lv_file_list);
        int rows = files.getAdapter().getCount();
        for (int i = 0; i <= rows; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, i + ".txt"))) {
                out.write(1);
            }
        }
        for (int i = 0; i < rows; i++) {
            View item = files.getAdapter().getView(i, null, files);
            if ("资料".equals(((TextView) item.findViewById(R.id.file_name)).getText().toString())) {
                files.performItemClick(item, i, i);
            }
        }
        assertEquals("rows the list was told of", rows, files.getAdapter().getCount());
        ShadowLooper.idleMainLooper();
        assertEquals(rows + 1, files.getAdapter().getCount());
    }

    @Test
    public void aFolderThatCannotBeListedClosesTheLoadingDialog() throws Exception {
        File folder = new File(FileSelectActivity.EXTERNAL_ROOT, "旧资料");
        folder.mkdirs();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FileSelectActivity picker = Robolectric.buildActivity(FileSelectActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView files = picker.findViewById(R.id.lv_file_list);
        java.util.List<Runnable> reads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            View item = files.getAdapter().getView(i, null, files);
            if ("旧资料".equals(((TextView) item.findViewById(R.id.file_name)).getText().toString())) {
                files.performItemClick(item, i, i);
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        folder.delete(); // gone before it is read: its listing is null
        reads.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
