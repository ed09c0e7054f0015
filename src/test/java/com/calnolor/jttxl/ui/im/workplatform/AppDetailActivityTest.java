package com.calnolor.jttxl.ui.im.workplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** An app's detail page, as the app centre and the workbench open it (extra appId). */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppDetailActivity open(String appId, String name) {
        return open(new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("appId", appId).putExtra("app_name", name)).get();
    }

    /**
     * && binds tighter than ||: either the 1905 call has been made and the detail is shown, or the
     * server logged -1001 for 1905, where the detail never shows; the extra idle lets any
     * remaining main-thread work finish
     */
    private ActivityController<AppDetailActivity> open(Intent intent) {
        ActivityController<AppDetailActivity> controller = Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        AppDetailActivity detail = controller.get();
        session.idleUntil(() -> session.server.calls().contains("1905")
                && detail.findViewById(R.id.sv_app_detail).getVisibility() == View.VISIBLE
                || session.server.log().contains("1905 -1001"), 10000, "the detail");
        session.idleFor(100);
        return controller;
    }

    /**
     * the drawable the background was created from shows the button's state
     */
    private static int background(View button) {
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followAServiceNumberFromItsDetail() {
        AppDetailActivity detail = open("sn201", "行政服务号");
        assertEquals("行政服务号", text(detail, R.id.tv_app_name));
        assertEquals("service", text(detail, R.id.tv_app_type));
        assertEquals("通知与服务", text(detail, R.id.tv_app_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_start_app).getVisibility());
        assertNull(SNManage.getInstance().getCollectionApp("sn201"));

        detail.findViewById(R.id.btn_start_app).performClick();
        // waits on the local record, which is written only after the server has answered
        session.idleUntil(() -> SNManage.getInstance().getCollectionApp("sn201") != null, 10000, "the follow");
        assertEquals("1", session.server.lastRequest("1902").body().getString("optType"));
        assertEquals("[]", SNManage.getInstance().getCollectionApp("sn201").getSquareMenuVos());

        // back tells the app list the new state
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("isAttend", -1));
    }

    @Test
    public void unknownAppShowsNothingToTap() {
        AppDetailActivity detail = open("nope", "");
        assertEquals("", text(detail, R.id.tv_app_name));
        // with nothing loaded, the tap must send no 1902 request
        detail.findViewById(R.id.btn_start_app).performClick();
        session.idleFor(200);
        assertNull(session.server.lastRequest("1902"));
        assertNotNull(session.server.lastRequest("1905"));
    }

    @Test
    public void downloadAnApkAppFromItsDetailThenInstallIt() throws Exception {
        // the server's package (seed: apk301 移动考勤, ftpUrl apk/kaoqin.apk, com.example.kaoqin)
        File packages = tmp.newFolder("apk");
        // any bytes will do; they only have to come back unchanged from the download
        byte[] apk = "PK 移动考勤 2.1".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(packages, "kaoqin.apk").toPath(), apk);
        session.server.store().config().put("apkDir", packages.getAbsolutePath());
        // public folders under the storage root, as on a device (Robolectric keeps them apart)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        // as the app centre's list opens it
        ActivityController<AppDetailActivity> controller = open(new Intent(RuntimeEnvironment.getApplication(),
                AppDetailActivity.class).putExtra("appId", "apk301").putExtra("app_name", "移动考勤")
                .putExtra("FtpUrl", "apk/kaoqin.apk").putExtra("PackageName", "com.example.kaoqin"));
        AppDetailActivity detail = controller.get();
        View start = detail.findViewById(R.id.btn_start_app);
        assertEquals("apk", text(detail, R.id.tv_app_type));
        // xiazai: not yet downloaded; h_green_kbtn: downloaded; h_green_sbtn: installed
        assertEquals(R.drawable.xiazai, background(start));

        start.performClick();
        // on a mobile network (Robolectric's): the download waits for the user's 确定
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(ask).getMessage()).endsWith("您确定要下载吗?"));
        Button yes = ask.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, yes.getVisibility());
        assertEquals("确定", yes.getText().toString());
        yes.performClick();
        session.idleFor(100);
        DownloadManager manager = (DownloadManager) detail.getSystemService(Activity.DOWNLOAD_SERVICE);
        // the detail keeps the download id under "plato"; -1 means none was stored
        long id = detail.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).getLong("plato", -1);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(session.server.url() + "apk/kaoqin.apk", request.getUri().toString());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());

        // the device's download service fetches it to the request's destination; back on the detail: 安装
        File target = new File(request.getDestination().getPath());
        target.getParentFile().mkdirs();
        try (InputStream in = new URL(request.getUri().toString()).openStream()) {
            Files.copy(in, target.toPath());
        }
        // the detail checks for the file again when it resumes
        controller.pause().resume();
        assertEquals(R.drawable.h_green_kbtn, background(start));
        File downloaded = new File(Environment.getExternalStorageDirectory(), "Download/kaoqin.apk");
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        start.performClick();
        Intent install = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(downloaded), install.getData());

        // the system installs it: the detail shows 打开 and the app joins the user's workbench apps (1910)
        assertNull(SNManage.getInstance().getCollectionApp("apk301"));
        // the package manager has to report the package installed before the broadcast reaches the
        // detail
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.kaoqin";
        shadowOf(detail.getPackageManager()).installPackage(installed);
        detail.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kaoqin")));
        session.idleFor(100);
        assertEquals(R.drawable.h_green_sbtn, background(start));
        assertNotNull(SNManage.getInstance().getCollectionApp("apk301"));
        // advances the main looper's clock so delayed work posted after the install gets to run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        session.idleUntil(() -> session.server.store().select("workAppFollows", "appId", "apk301").size() == 1,
                10000, "the installed app recorded");
        assertEquals("1", session.server.lastRequest("1910").body().getString("optType"));
        session.idleFor(100);
    }
}
