package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zentezo.yellowpage.utils.JavaScriptInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The service pages (H5Activity) and the page script bridge "contactInteraction" (BrowserHandle). */
@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Every test starts from fresh app data with the network off, so the screens fill from
        // bundled content.
        app = YpTestSupport.freshApp();
        YpTestSupport.networkOff(app);
    }

    /**
     * Collects clickable ImageViews depth-first in layout order, so index 0 is the first service
     * icon.
     */
    private static void icons(View v, java.util.List<ImageView> out) {
        if (v instanceof ImageView && v.isClickable()) {
            out.add((ImageView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                icons(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static JSONObject lastCallback(WebView web, String method) throws Exception {
        String js = shadowOf(web).getLastLoadedUrl();
        String prefix = "javascript:javaScriptCallBack('" + method + "',";
        assertTrue(js, js.startsWith(prefix));
        // The callback arrives as javascript:javaScriptCallBack('<method>',<json>). Removing the
        // prefix and the closing ')' leaves the JSON argument.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }

    @Test
    public void serviceIconOpensItsPageAndThePageCanDialAndChooseACity() throws Exception {
        MainActivity home = MainActivityTest.openFromTile(app);
        java.util.List<ImageView> icons = new java.util.ArrayList<ImageView>();
        icons(home.findViewById(R.id.slideShowView_svcs), icons);
        icons.get(0).performClick(); // 火车票
        Intent pageIntent = shadowOf(home).getNextStartedActivity();
        assertEquals("火车票", pageIntent.getStringExtra("title"));

        H5Activity page = Robolectric.buildActivity(H5Activity.class, pageIntent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_h5);
        assertEquals("http://wap.yellowpage.example/wap/plugs/yellow.php?type=train", shadowOf(web).getLastLoadedUrl());
        JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface(H5Activity.JS_INTERFACE_NAME);

        // dial: with the phone permission the call starts at once; without a number, code 1
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        bridge.callContactInteractionInterface(16, "{\"ActionID\":\"a0\",\"phone\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // An empty phone number is answered with code 1, and no call is started.
        assertEquals("1", lastCallback(web, "16").getString("code"));
        // The call returns "ok" straight away. Its result code reaches the page only after the
        // looper is idled.
        assertEquals("ok", bridge.callContactInteractionInterface(16, "{\"ActionID\":\"a1\",\"phone\":\"10086\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getData().toString());
        assertEquals("0", lastCallback(web, "16").getString("code"));

        // choose a city: the page gets the city and, for a municipality, the city as its province
        bridge.callContactInteractionInterface(22, "{\"ActionID\":\"a2\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1012, pick.requestCode);
        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, pick.intent).setup().get();
        YpTestSupport.clickText(chooser.findViewById(R.id.layout_municipality), "北京");
        // The chooser's result has to be routed back to the page with the same pick intent.
        shadowOf(page).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        JSONObject city = lastCallback(web, "22");
        assertEquals("a2", city.getString("ActionID"));
        assertEquals("北京", city.getString("cityName"));
        assertEquals("北京", city.getString("provinceName"));
        // For a municipality, the province fields repeat the city's name and id.
        assertEquals(city.getString("cityId"), city.getString("provinceId"));

        // cancelled: code 1
        bridge.callContactInteractionInterface(22, "{\"ActionID\":\"a3\"}");
        shadowOf(Looper.getMainLooper()).idle();
        pick = shadowOf(page).getNextStartedActivityForResult();
        // A cancelled pick with null data is answered with code 1.
        shadowOf(page).receiveResult(pick.intent, android.app.Activity.RESULT_CANCELED, null);
        assertEquals("1", lastCallback(web, "22").getString("code"));
    }
}
