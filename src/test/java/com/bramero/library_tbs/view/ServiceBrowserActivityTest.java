package com.bramero.library_tbs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity1;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The web container that collected workbench apps and service numbers open in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceBrowserActivityTest {

    private static String localPage(Activity activity) throws IOException {
        File page = new File(activity.getFilesDir(), "app.html");
        FileWriter w = new FileWriter(page);
        w.write("<html><head><title>Leave</title></head><body>leave form</body></html>");
        w.close();
        return "file://" + page.getAbsolutePath();
    }

    /** Opens the intent the caller started, as the system would. */
    private static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent started) {
        // Fails here if the caller started another screen, instead of building cls from an Intent
        // meant for a different activity.
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(cls, started).setup();
    }

    @Test
    public void collectedAppOpensItsPageWithTheUserParameters() throws IOException {
        Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
        CollectionAppDTO app = new CollectionAppDTO();
        app.setId("app7");
        app.setName("请假");
        app.setFtpUrl(localPage(workbench));
        app.setIsFreeLogin("2");

        SNManage.getInstance().openCollectionApp(workbench, app);

        // Robolectric records started activities but never launches them, so the test takes the
        // Intent and builds the container from it.
        Intent started = shadowOf(workbench).getNextStartedActivity();
        ContainerBrowserActivity1 browser = open(ContainerBrowserActivity1.class, started).get();
        assertEquals("请假", ((TextView) browser.findViewById(R.id.detail_title)).getText().toString());
        String loaded = shadowOf(browser.webView).getLastLoadedUrl();
        // The user parameters are appended to the app's URL as a query that starts with
        // FromUserId. The message argument prints the whole URL on failure.
        assertTrue(loaded, loaded.startsWith(app.getFtpUrl() + "?FromUserId="));
        assertTrue(loaded, loaded.contains("&src=v"));

        // the engine reports the page loaded: the loading cover goes, the page title is kept for sharing
        ShadowWebView web = shadowOf(browser.webView);
        // Robolectric's WebView loads nothing, so the engine callbacks are driven by hand through
        // the clients the shadow recorded.
        web.getWebViewClient().onPageFinished(browser.webView, loaded);
        web.getWebChromeClient().onReceivedTitle(browser.webView, "Leave");
        assertEquals(View.GONE, browser.findViewById(R.id.full_ll).getVisibility());
        // The received title goes only to shareTitle. The header keeps the name the app was opened
        // with.
        assertEquals("Leave", browser.shareTitle);
        assertEquals("请假", browser.detail_title.getText().toString());
    }

    @Test
    public void titleExtrasHideRightAndLoadErrors() throws IOException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, ServiceBrowserActivity.class)
                .putExtra("url", localPage(caller))
                .putExtra("title", "帮助")
                .putExtra("hideRight", true);
        ServiceBrowserActivity browser = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();
        assertEquals("帮助", browser.detail_title.getText().toString());
        assertEquals(View.GONE, browser.ll_more.getVisibility());

        // a page that fails keeps the cover and shows retry, even after it "finishes"; retry reloads
        WebView webView = browser.webView;
        ShadowWebView web = shadowOf(webView);
        // The order matters: the error arrives between start and finish, and it must still show
        // after the later onPageFinished.
        web.getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        web.getWebViewClient().onReceivedError(webView, -2, "net::ERR", webView.getUrl());
        web.getWebViewClient().onPageFinished(webView, webView.getUrl());
        assertEquals(View.VISIBLE, browser.full_ll.getVisibility());
        assertEquals(View.VISIBLE, browser.retry_btn.getVisibility());
        browser.retry_btn.performClick();
        // Retry calls reload() exactly once and hides the retry button again.
        assertEquals(1, web.getReloadInvocations());
        assertEquals(View.GONE, browser.retry_btn.getVisibility());

        // a page without a given title shows its own title
        Intent untitled = new Intent(caller, ServiceBrowserActivity.class).putExtra("url", localPage(caller));
        // Without a "title" extra the header follows onReceivedTitle. With one, the given title is
        // kept, as in the first test.
        ServiceBrowserActivity other = Robolectric.buildActivity(ServiceBrowserActivity.class, untitled).setup().get();
        shadowOf(other.webView).getWebChromeClient().onReceivedTitle(other.webView, "Leave");
        assertEquals("Leave", other.detail_title.getText().toString());
    }

    @Test
    public void quitBroadcastClosesItOnlyWhenAsked() throws IOException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, ServiceBrowserActivity.class).putExtra("url", localPage(caller));
        ServiceBrowserActivity browser = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();

        // The action is the activity's class name. Without isQuite=true the receiver must leave
        // the activity open.
        caller.sendBroadcast(new Intent(ServiceBrowserActivity.class.getName()));
        // Broadcasts are delivered on the main looper, so it must be idled before the receiver has
        // run.
        ShadowLooper.idleMainLooper();
        assertFalse(browser.isFinishing());

        caller.sendBroadcast(new Intent(ServiceBrowserActivity.class.getName()).putExtra("isQuite", true));
        ShadowLooper.idleMainLooper();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void linksToOtherSchemesGoToTheSystem() throws IOException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, ServiceBrowserActivity.class).putExtra("url", localPage(caller));
        ServiceBrowserActivity browser = Robolectric.buildActivity(ServiceBrowserActivity.class, intent).setup().get();
        android.webkit.WebViewClient client = shadowOf(browser.webView).getWebViewClient();

        // false lets the WebView load http(s) itself. true means the activity handled the link by
        // starting ACTION_VIEW with it.
        assertFalse(client.shouldOverrideUrlLoading(browser.webView, "https://example.org/next"));
        assertTrue(client.shouldOverrideUrlLoading(browser.webView, "tel:10086"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }
}
