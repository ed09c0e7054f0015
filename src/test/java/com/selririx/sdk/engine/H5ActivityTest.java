package com.selririx.sdk.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selririx.sdk.DuowanH5App;
import com.selririx.sdk.DuowanH5Sdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;

/** The H5 game screen and its JS bridge (the page's calls arrive through the bridge's native object). */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private static String localPage(Activity activity) throws Exception {
        File page = new File(activity.getFilesDir(), "game.html");
        FileWriter w = new FileWriter(page);
        w.write("<html><body><canvas id='game'></canvas></body></html>");
        w.close();
        return "file://" + page.getAbsolutePath();
    }

    private static H5Activity openGame(Activity host, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        // "horizontal" makes the activity request landscape, which the first test checks.
        bundle.putString("ORIENTATION", "horizontal");
        DuowanH5Sdk.getInstance(host).startH5Activity(bundle);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(H5Activity.class, started).setup().get();
    }

    /** What the page script does with WebViewJavascriptBridge.callHandler(name, data, callback). */
    private static String pageCalls(ShadowWebView web, String handler, String data, String callbackId) throws Exception {
        // The page's call is replayed on the bridge object found under "JsBridgeNative", with
        // arguments (handler, data, callbackId). The reply is posted to the main looper, so the
        // looper is idled before the last loaded URL is read.
        Object bridge = web.getJavascriptInterface("JsBridgeNative");
        Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, handler, data, callbackId);
        ShadowLooper.idleMainLooper();
        return web.getLastLoadedUrl();
    }

    @Test
    public void gameOpensAndTalksWithItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String url = localPage(host);
        H5Activity game = openGame(host, url);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        ShadowWebView web = shadowOf(game.webView);
        assertEquals(url, web.getLastLoadedUrl());

        // the page has loaded: the bridge script goes in, then the call that waited for it (onResume's)
        web.getWebViewClient().onPageFinished(game.webView, url);
        assertEquals("javascript:WebViewJavascriptBridge._dispatch(\"onAppResume\",null,\"native_1\");",
                web.getLastLoadedUrl());

        String reply = pageCalls(web, "dateTime", null, "js_1");
        // dateTime answers with a JSON string formatted "yyyy-MM-dd HH:mm:ss".
        assertTrue(reply, reply.matches("javascript:WebViewJavascriptBridge\\._onNativeResponse\\(\"js_1\","
                + "\"\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\"\\);"));
        assertEquals("javascript:WebViewJavascriptBridge._onNativeResponse(\"js_2\",\"\");",
                pageCalls(web, "setOrientation", "vertical", "js_2"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        // An unknown handler still gets an answer, with null as its result.
        assertEquals("javascript:WebViewJavascriptBridge._onNativeResponse(\"js_3\",null);",
                pageCalls(web, "noSuchHandler", "x", "js_3"));

        // the host calls the page (share result), now that the bridge is in: sent at once
        DuowanH5Sdk.getInstance(host).sendShareReturn(0);
        assertEquals("javascript:WebViewJavascriptBridge._dispatch(\"shareReturn\",\"0\",\"native_2\");",
                web.getLastLoadedUrl());

        // exitApp needs no callback id and finishes the activity.
        pageCalls(web, "exitApp", null, "");
        assertTrue(game.isFinishing());
    }

    @Test
    public void backTwiceLeavesTheGame() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        H5Activity game = openGame(host, localPage(host));

        // The first back press only shows a warning toast. The second finishes the game and blanks
        // the WebView with about:blank.
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(game.isFinishing());
        assertEquals("about:blank", shadowOf(game.webView).getLastLoadedUrl());
    }

    @Test
    public void sdkRefusesToStartBeforeX5SetUp() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue("VWeChatApplication runs the SDK's X5 set-up", DuowanH5App.x5Initialized);
        // x5Initialized is static and shared across tests, so the finally block restores it for
        // the tests that follow.
        DuowanH5App.x5Initialized = false;
        try {
            DuowanH5Sdk.getInstance(host).startH5Activity(new Bundle());
            assertNull(shadowOf(host).getNextStartedActivity());
            assertTrue(ShadowToast.showedToast("read the txt to know about how to initialize DuowanApp"));
        } finally {
            DuowanH5App.x5Initialized = true;
        }
    }
}
