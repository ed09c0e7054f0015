package com.bramero.library_tbs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.bramero.library_tbs.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.ui.im.GuideActivity;
import com.calnolor.jttxl.ui.im.workCircle.PostTalkByShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The general browser: deep links from messages, and its share menu. */
@RunWith(RobolectricTestRunner.class)
public class MyBrowserActivityTest {

    private static MyBrowserActivity openLink(String link) {
        // The class is set explicitly, so the link reaches MyBrowserActivity without intent
        // resolution.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClass(RuntimeEnvironment.getApplication(), MyBrowserActivity.class);
        return Robolectric.buildActivity(MyBrowserActivity.class, intent).setup().get();
    }

    private static View menu() {
        // The share menu is a popup window, and this reads the newest one shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void privateMessageLinkOpensThePage() {
        MyBrowserActivity browser = openLink("linkclick://message_private_url/?uid=www.example.org/notice");
        assertEquals("http://www.example.org/notice", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void shareMenuCopiesAndSharesToTheWorkCircle() {
        MyBrowserActivity browser = openLink("linkclick://message_private_url/?uid=www.example.org/notice");
        // The page must have finished and its title arrived before sharing, because the title
        // becomes the share title.
        shadowOf(browser.webView).getWebViewClient().onPageFinished(browser.webView, "http://www.example.org/notice");
        shadowOf(browser.webView).getWebChromeClient().onReceivedTitle(browser.webView, "通知");

        // The menu is opened again before each item, and menu() picks up the newest popup.
        browser.ll_more.performClick();
        menu().findViewById(R.id.copy_link_new).performClick();
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        // The copied text is the WebView's current URL.
        assertEquals(browser.webView.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        browser.ll_more.performClick();
        menu().findViewById(R.id.work_circle_new).performClick();
        Intent share = shadowOf(browser).getNextStartedActivity();
        assertEquals(PostTalkByShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("通知", share.getStringExtra("title"));
        assertTrue(share.getBooleanExtra("isShareByWebView", false));

        // nobody is logged in here: the share waits behind the start screen
        PostTalkByShareActivity post = Robolectric.buildActivity(PostTalkByShareActivity.class, share).setup().get();
        // With no login, the share screen finishes at once and sends the user to the start screen.
        assertTrue(post.isFinishing());
        assertEquals(GuideActivity.class.getName(),
                shadowOf(post).getNextStartedActivity().getComponent().getClassName());
        // Intent has no equals of its own, so this holds only when the application keeps the very
        // same Intent instance.
        assertEquals(share, VWeChatApplication.getInstance().getPendingIntent());
    }
}
