package com.calnolor.jttxl.ui.theother;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.util.newVersion.DownloadDialog;
import com.calnolor.jttxl.util.newVersion.MyVersionDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 关于 -> 检查更新: VersionCheck (1102) against the stand-in's release */
@RunWith(RobolectricTestRunner.class)
public class AboutVActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * Builds the screen through resume so its views exist, then taps the update row. The check
     * runs asynchronously, so callers must wait for its outcome.
     */
    private AboutVActivity checkForUpdates() {
        AboutVActivity about = Robolectric.buildActivity(AboutVActivity.class).setup().get();
        about.findViewById(R.id.address_update_rl).performClick();
        return about;
    }

    private MyVersionDialog offered() {
        // Waits up to 15 s for the version dialog to become the newest dialog; the cast below
        // relies on that wait succeeding.
        session.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MyVersionDialog, 15000, "update dialog");
        return (MyVersionDialog) ShadowDialog.getLatestDialog();
    }

    private JSONObject release() {
        // Returns the live release object in the server's store, so puts here change what the next
        // check sees. They must come before checkForUpdates.
        return session.server.store().config().getJSONObject("release");
    }

    @Test
    public void sameVersionIsUpToDate() {
        checkForUpdates();
        session.idleUntil(() -> "您安装的已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()), 15000, "up to date");
        // With the release unchanged, the installed version counts as newest and no offer dialog
        // may appear.
        assertFalse(ShadowDialog.getLatestDialog() instanceof MyVersionDialog);
    }

    @Test
    public void newerReleaseIsOfferedAndItsDownloadFailureIsShown() {
        release().put("ver", "1.1");
        release().put("descs", "修复若干问题");
        checkForUpdates();
        MyVersionDialog dialog = offered();
        List<String> shows = AppSession.shows(dialog.getWindow().getDecorView());
        assertTrue(shows.toString(), shows.contains("V1.1") && shows.contains("修复若干问题") && shows.contains("以后再说"));
        dialog.findViewById(R.id.ll_button_ok).performClick();
        // Confirming replaces the offer with the download dialog at once, before any idling.
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
        // the stand-in holds no package file for the release: the download fails as the app reports it
        session.idleUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 15000, "download failure");
        // The download was really requested from this path, not refused locally.
        assertTrue(session.server.calls().contains("/download/jttxl.apk"));
        // the failure is reported as the version update's operation log (6015)
        session.idleUntil(() -> !session.server.store().select("operationLogs", "module", "客户端版本").isEmpty(),
                10000, "the download's operation log");
    }

    @Test
    public void forcedReleaseCannotBePutOff() {
        release().put("ver", "1.1");
        release().put("enforce", "1");
        release().put("version_his", "1.1");
        checkForUpdates();
        Dialog dialog = offered();
        // A forced release hides the put-off button, so the offer can't be dismissed.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_button_cancel).getVisibility());
        assertTrue(AppSession.shows(dialog.getWindow().getDecorView()).contains("更新内容如下："));
    }
}
