package com.bramero.library_tbs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.calnolor.jttxl.netty.util.ACache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.ServerSocket;

/** The bulletin page opened from the announcement list, with its read count for the page script. */
@RunWith(RobolectricTestRunner.class)
public class BulletinDetailBrowserActivityTest {

    private String sysUrl;

    @Before
    public void pointServerAtAClosedLocalPort() throws Exception {
        // Port 0 picks a free port. Closing it leaves nothing listening, so the page's requests
        // fail at once with connection refused.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        sysUrl = "http://127.0.0.1:" + port + "/";
        // The activity builds its page URL and its count request from this cached base address.
        ACache.get(RuntimeEnvironment.getApplication()).put("sysUrl", sysUrl);
    }

    @Test
    public void bulletinPageLoadsAndTheScriptGetsTheReadCount() throws Exception {
        // as AnnouncementListActivity opens a bulletin
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulletinDetailBrowserActivity.class)
                .putExtra("id", "12")
                .putExtra("fileName", "12_3.html")
                .putExtra("app_name", "公告详情");
        BulletinDetailBrowserActivity page = Robolectric.buildActivity(BulletinDetailBrowserActivity.class, intent)
                .setup().get();
        assertEquals("公告详情", page.detail_title.getText().toString());
        // The more button is hidden but still takes its space in the layout.
        assertEquals(View.INVISIBLE, page.ll_more.getVisibility());
        ShadowWebView web = shadowOf(page.webView);
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.startsWith(sysUrl));
        assertTrue(url, url.contains("h5/html/news/index.html?"));
        assertTrue(url, url.contains("&id=12&userid="));

        Object record = web.getJavascriptInterface("recordlistener");
        Method getRecord = record.getClass().getMethod("getRecord");
        // The script's value is empty until the page has loaded.
        assertEquals("", getRecord.invoke(record));

        // page loaded: the count is asked of the server (unreachable here), then the count script goes in
        web.getWebViewClient().onPageFinished(page.webView, url);
        // The full-screen loading layer is hidden once the page finishes.
        assertEquals(View.GONE, page.full_ll.getVisibility());
        // The count request finishes off the main thread. The loop sleeps for real and drains the
        // main looper to run the posted result, for up to 10 s.
        long end = System.nanoTime() + 10_000_000_000L;
        while (!web.getLastLoadedUrl().startsWith("javascript:") && System.nanoTime() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:"));
        assertTrue(web.getLastLoadedUrl().contains("recordlistener.getRecord()"));
        // The failure text is what the page script receives through the interface.
        assertEquals("连接异常，请重试！", getRecord.invoke(record));
    }
}
