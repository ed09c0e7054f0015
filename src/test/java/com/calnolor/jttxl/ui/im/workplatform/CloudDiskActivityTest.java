package com.calnolor.jttxl.ui.im.workplatform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.model.bean.CloudRool;
import com.calnolor.jttxl.netty.util.SimpleSaveMsgUtil;
import com.calnolor.jttxl.ui.im.IMMainActivity;
import com.calnolor.jttxl.ui.im.ImTestSupport;
import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;
import com.calnolor.jttxl.util.CloudICallBack;
import com.calnolor.jttxl.util.CloudInterfaceTool;
import com.calnolor.jttxl.util.CloudToolUtilXml;
import com.calnolor.jttxl.util.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.caiyun.CaiyunServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 139 cloud disk (和彩云): the Messages tab's "我的云盘" row signs in to Caiyun and opens
 * CloudDiskActivity, which browses and changes the user's disk. Caiyun is the stand-in
 * (stubs/standin/caiyun), reached through the caiyun.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudDiskActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();
    private CaiyunServer caiyun;
    private Application app;

    @Before
    public void setUp() {
        ImTestSupport.freshChatState();
        app = RuntimeEnvironment.getApplication();
        caiyun = CaiyunServer.start(0);
        System.setProperty("caiyun.server", caiyun.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("caiyun.server");
        caiyun.stop();
    }

    @Test
    public void firstVisitFromTheMessagesTabSignsInThenMakesAFolderAndUploadsAFile() throws Exception {
        IMMainActivity im = messagesTabWithDiskRow();
        tapDiskRow(im);
        // first visit: the offer to open the service; its "确定" signs in
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("和彩云"));
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent open = startedActivity(CloudDiskActivity.class);
        assertTrue(open.getBooleanExtra("isFirst", false));
        assertFalse(SPUtils.getBooleanOrTrue(app, "isFirst"));

        CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class, open).setup().get();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        session.idleUntil(() -> files.getAdapter() != null, 10000, "the root");
        // a new disk is empty: the first visit initialises it and shows the empty view
        assertTrue(caiyun.calls().contains("POST /richlifeApp/devapp/ICatalog initCatalog"));
        assertEquals("我的云盘", ((TextView) disk.findViewById(R.id.title)).getText().toString());
        assertEquals(0, files.getAdapter().getCount());
        assertEquals(View.VISIBLE, disk.findViewById(R.id.empty_view).getVisibility());

        disk.findViewById(R.id.create_new_file).performClick();
        AlertDialog newFolder = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) newFolder.findViewById(R.id.fileContent)).setText("项目资料");
        newFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleUntil(() -> rows(files).contains("项目资料"), 10000, "the new folder");

        // upload: the file picker's choice is sent in three steps and listed from the server
        byte[] bytes = "第三季度会议纪要\n".getBytes(StandardCharsets.UTF_8);
        File file = new File(disk.getCacheDir(), "minutes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        disk.findViewById(R.id.work_add).performClick();
        disk.findViewById(R.id.upload_file_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(disk).getNextStartedActivityForResult();
        assertEquals(FileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(file.getPath());
        shadowOf(disk).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("CHOICE_LIST", chosen).putExtra("CHOICE_LENGTH", (double) bytes.length));
        assertTrue(disk.uploading);
        session.idleUntil(() -> !disk.uploading && rows(files).contains("minutes.txt " + bytes.length + "B"),
                20000, "the uploaded file");
        assertEquals("[项目资料, minutes.txt " + bytes.length + "B]", rows(files).toString());
        assertArrayEquals(bytes, caiyun.fileBytes(AppSession.TEL, "minutes.txt"));
        assertEquals("文件上传成功", lastToast());
    }

    @Test
    public void aFailedSignInOfAReturningUserStaysOnTheMessagesTab() {
        SPUtils.put(app, "isFirst", false);
        caiyun.stop();
        IMMainActivity im = messagesTabWithDiskRow();
        tapDiskRow(im);
        session.idleUntil(() -> "云盘登陆失败".equals(lastToast()), 10000, "the failure");
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertNotEquals(CloudDiskActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void renamingAFolderTakesOnlyPlainNamesAndDeletingItTakesItsFiles() {
        String folder = caiyun.mkdir(AppSession.TEL, CaiyunServer.ROOT, "合同");
        caiyun.putFile(AppSession.TEL, folder, "old.pdf", new byte[]{1, 2, 3});
        caiyun.putFile(AppSession.TEL, CaiyunServer.ROOT, "price.xlsx", new byte[2048]);
        CloudDiskActivity disk = openDisk();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        assertEquals("[合同, price.xlsx 2.0KB]", rows(files).toString());

        // the rename dialog refuses a name with other characters than letters, digits, _ and -
        folderOption(files, 0, R.id.reName);
        rename("合同 2024");
        assertEquals("你输入的字符串不合法，请重新输入！", lastToast());
        int asked = caiyun.calls().size();
        folderOption(files, 0, R.id.reName);
        rename("contracts-2024");
        session.idleUntil(() -> rows(files).contains("contracts-2024"), 10000, "the renamed folder");
        assertEquals(asked + 2, caiyun.calls().size()); // the rename and the new listing only

        folderOption(files, 0, R.id.delete);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除目录，里面的文件将一并删除", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        session.idleUntil(() -> "删除成功".equals(lastToast()), 10000, "the delete");
        assertEquals("[price.xlsx 2.0KB]", rows(files).toString());
        assertNull(caiyun.fileBytes(AppSession.TEL, "old.pdf"));
    }

    @Test
    public void aFolderMovesOnlyIntoAnotherFolder() {
        caiyun.mkdir(AppSession.TEL, CaiyunServer.ROOT, "合同");
        caiyun.mkdir(AppSession.TEL, CaiyunServer.ROOT, "归档");
        CloudDiskActivity disk = openDisk();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        View moveButton = disk.findViewById(R.id.move_file_ll);

        folderOption(files, 0, R.id.move);
        // where it already is, the move button is off
        assertEquals(View.VISIBLE, moveButton.getVisibility());
        assertFalse(moveButton.isClickable());

        files.performItemClick(files.getAdapter().getView(1, null, files), 1, 1);
        session.idleUntil(() -> "归档".equals(((TextView) disk.findViewById(R.id.title)).getText().toString())
                && moveButton.isClickable(), 10000, "the target folder");
        moveButton.performClick();
        session.idleUntil(() -> "移动成功".equals(lastToast()) && rows(files).contains("合同"),
                10000, "the move");
        assertEquals(View.GONE, moveButton.getVisibility());
        assertEquals("[归档/]", caiyun.list(AppSession.TEL, CaiyunServer.ROOT).toString());
    }

    @Test
    public void aFileWhoseNameHoldsAHashOpensItsDetailsWithThatName() {
        caiyun.putFile(AppSession.TEL, CaiyunServer.ROOT, "C#-notes.txt", new byte[10]);
        CloudDiskActivity disk = openDisk();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Intent open = shadowOf(disk).getNextStartedActivity();
        assertEquals(CloudDetailActivity.class.getName(), open.getComponent().getClassName());
        CloudDetailActivity detail = Robolectric.buildActivity(CloudDetailActivity.class, open).setup().get();
        assertEquals("C#-notes.txt", ((TextView) detail.findViewById(R.id.cloud_detail_name)).getText().toString());
    }

    @Test
    public void searchListsTheEntriesWhoseNamesHoldTheWord() {
        caiyun.mkdir(AppSession.TEL, CaiyunServer.ROOT, "contracts-2024");
        caiyun.putFile(AppSession.TEL, CaiyunServer.ROOT, "minutes.txt", new byte[10]);
        caiyun.putFile(AppSession.TEL, CaiyunServer.ROOT, "budget.csv", new byte[20]);
        CloudDiskActivity disk = openDisk();
        ListView found = disk.findViewById(R.id.lv_cloudsearch);
        EditText word = disk.findViewById(R.id.searchEditText);

        disk.findViewById(R.id.parent_container_clouddisk).performClick();
        word.setText("budget");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[budget.csv 20B]", rows(found).toString());
        word.setText("min");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[minutes.txt 10B]", rows(found).toString());
    }

    @Test
    public void tappingTheMoreRowListsTheNextPageOnce() {
        for (int i = 1; i <= 25; i++) {
            caiyun.putFile(AppSession.TEL, CaiyunServer.ROOT, String.format("f%02d.txt", i), new byte[1]);
        }
        CloudDiskActivity disk = openDisk();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        assertEquals(20, rows(files).size());

        // the row after the first page loads the next one
        files.performItemClick(files.getAdapter().getView(20, null, files), 20, 20);
        session.idleUntil(() -> rows(files).size() >= 25, 10000, "the next page");
        assertEquals(25, rows(files).size());
    }

    // ------------------------------------------------------------------ helpers

    /** the Messages tab (tab 0 of the main screen) with the "我的云盘" row an upload leaves there */
    private IMMainActivity messagesTabWithDiskRow() {
        SimpleSaveMsgUtil.getInstance().saveCloudMessage(0, " a.txt上传成功", String.valueOf(System.currentTimeMillis()));
        HomeTabHostAcitivity home = session.home().get();
        TabHost tabs = ReflectionHelpers.getField(home, "tabHost");
        TabWidget widget = ReflectionHelpers.getField(home, "tabWidget");
        for (String tag : new String[]{"0", "1", "2", "3"}) {
            View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            if (indicator.getParent() != widget) {
                if (indicator.getParent() != null) {
                    ((ViewGroup) indicator.getParent()).removeView(indicator);
                }
                widget.addView(indicator);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Intent tab = shadowOf(shadowOf(tabs).getSpecByTag("0")).getContentAsIntent();
        ActivityController<IMMainActivity> im = Robolectric.buildActivity(IMMainActivity.class, tab);
        shadowOf(im.get()).setParent(home);
        im.setup();
        session.idleFor(300);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the main screen started on the way
        }
        return im.get();
    }

    private void tapDiskRow(IMMainActivity im) {
        ListView list = im.findViewById(R.id.lv_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("我的云盘".equals(((TextView) row.findViewById(R.id.tv_sender)).getText().toString())) {
                row.findViewById(R.id.rl_im_info).performClick();
                return;
            }
        }
        fail("no 我的云盘 row in " + AppSession.shows(list));
    }

    private Intent startedActivity(Class<?> screen) {
        final Intent[] found = new Intent[1];
        session.idleUntil(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null) {
                if (screen.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, 10000, screen.getSimpleName());
        return found[0];
    }

    /** signs in as the callers do (CloudInterfaceTool.postAndDecode) and opens the disk with their extras */
    private CloudDiskActivity openDisk() {
        final String[] answer = new String[1];
        CloudInterfaceTool.postAndDecode(CloudToolUtilXml.buildLoginXml(app), "https://aas.caiyun.feixin.10086.cn/tellin/thirdlogin.do",
                new CloudICallBack() {
                    @Override
                    public void onSuccess2(String result) {
                        answer[0] = result;
                    }

                    @Override
                    public void onFailure(String result) {
                        answer[0] = "failed: " + result;
                    }
                });
        session.idleUntil(() -> answer[0] != null, 10000, "the Caiyun sign-in");
        CloudRool rool = CloudInterfaceTool.parseCloudRool(answer[0]);
        assertTrue(answer[0], rool.isLoginId());
        Intent intent = new Intent(app, CloudDiskActivity.class)
                .putExtra("rootBean", rool.getRootBean())
                .putExtra("serverinfoBean", rool.getServerinfoBean())
                .putExtra("userExtInfoBean", rool.getUserExtInfoBean())
                .putExtra("isFirst", false);
        CloudDiskActivity disk = Robolectric.buildActivity(CloudDiskActivity.class, intent).setup().get();
        ListView files = disk.findViewById(R.id.clouddisk_listview);
        session.idleUntil(() -> files.getAdapter() != null, 10000, "the root");
        return disk;
    }

    /** the rows as shown: a folder's name; a file's name and size */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.show_layout).getVisibility() != View.VISIBLE) {
                continue;
            }
            String name = ((TextView) row.findViewById(R.id.clouddisk_text)).getText().toString();
            String size = ((TextView) row.findViewById(R.id.clouddisk_size)).getText().toString();
            out.add(size.isEmpty() ? name : name + " " + size);
        }
        return out;
    }

    /** the text of the last toast (the app's toasts carry their own view with one text) */
    private static String lastToast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            List<String> texts = AppSession.shows(toast.getView());
            return texts.isEmpty() ? null : texts.get(0);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** a folder row's edit icon, then one choice of its options dialog */
    private static void folderOption(ListView list, int position, int choice) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.clouddisk_share).performClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        options.findViewById(choice).performClick();
    }

    private static void rename(String name) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fileContent)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's button handler
    }
}
