package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = YpTestSupport.freshApp();
        YpTestSupport.networkOff(app);
    }

    /** WorkGridActivity's "企业黄页" tile: styles, then MainActivity. Offline, the first run fills the screen from the bundled data. */
    static MainActivity openFromTile(Application app) throws Exception {
        // The style settings are static and must be in place before MainActivity is built.
        // sv_layout turns visible once the screen is filled, so it is polled.
        StytleConfig.setDialEnabled(true);
        StytleConfig.setPrimaryColor(Color.parseColor("#0192ff"));
        StytleConfig.setTitleColor(Color.WHITE);
        StytleConfig.setAppName("企业黄页");
        StytleConfig.setTextSize(18);
        StytleConfig.setStyleType(0);
        StytleConfig.setHideTitle(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        final View sv = activity.findViewById(R.id.sv_layout);
        YpTestSupport.waitFor(() -> sv.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void homeShowsBundledCatalogsAndServicesOffline() throws Exception {
        MainActivity activity = openFromTile(app);
        // The offline first run uses 广州 as the home city.
        assertEquals("广州", ((TextView) activity.findViewById(R.id.tv_city_name)).getText().toString());
        List<String> catalogs = YpTestSupport.texts(activity.findViewById(R.id.ll_all_svc));
        assertTrue(catalogs.toString(), catalogs.containsAll(List.of("常用号码", "银行金融", "通信运营", "交通出行")));
        // Offline, 火车票 is the only quick service. The online test shows more.
        assertEquals(List.of("火车票"), YpTestSupport.texts(activity.findViewById(R.id.slideShowView_svcs)));
        assertEquals(List.of("银行", "加油站"), YpTestSupport.texts(activity.findViewById(R.id.slideShowView_near_svcs)));
    }

    @Test
    public void catalogOpensItsNumberPagesWithSubCatalogTabs() throws Exception {
        MainActivity home = openFromTile(app);
        YpTestSupport.clickText(home.findViewById(R.id.ll_all_svc), "银行金融");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NumSvcPageActivity.class.getName(), intent.getComponent().getClassName());
        // The catalog id is passed as a string extra.
        assertEquals("2", intent.getStringExtra("catalogId"));

        final NumSvcPageActivity page = Robolectric.buildActivity(NumSvcPageActivity.class, intent).setup().get();
        YpTestSupport.waitFor(() -> page.viewPager.getAdapter() != null);
        assertEquals("银行", page.title1.getText().toString());
        assertEquals("保险", page.title2.getText().toString());
        List<String> firstPage = YpTestSupport.texts(page.viewPager);
        assertTrue(firstPage.toString(), firstPage.contains("中国工商银行"));
        assertTrue(firstPage.toString(), firstPage.contains("95588"));
    }

    @Test
    public void choosingACityChangesTheHomeCity() throws Exception {
        MainActivity home = openFromTile(app);
        home.findViewById(R.id.layout_city_press).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ChooseCityActivity.class.getName(), pick.intent.getComponent().getClassName());

        ChooseCityActivity chooser = Robolectric.buildActivity(ChooseCityActivity.class, pick.intent).setup().get();
        ListView provinces = (ListView) chooser.findViewById(R.id.lv_city_list);
        YpTestSupport.clickText(provinces, "浙江");
        YpTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "杭州");
        ShadowActivity chosen = shadowOf(chooser);
        // The result intent carries the city name that the home screen reads.
        assertEquals(ChooseCityActivity.RESULT_CITY_CHOSEN, chosen.getResultCode());
        assertEquals("杭州", chosen.getResultIntent().getStringExtra("cityName"));

        shadowOf(home).receiveResult(pick.intent, chosen.getResultCode(), chosen.getResultIntent());
        assertEquals("杭州", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
        // The chosen city and province are saved in preferences as well as shown on screen.
        assertEquals("杭州", YellowPageSharePreferences.getInstance(app).getCity());
        assertEquals("浙江", YellowPageSharePreferences.getInstance(app).getProvince());
    }

    @Test
    public void moreOpensTheTableOfAllQuickServices() throws Exception {
        MainActivity home = openFromTile(app);
        View more = home.findViewById(R.id.ll_quick_more_ll);
        long t = android.os.SystemClock.uptimeMillis();
        // A down/up pair 50 ms apart at (1,1), inside the view, imitates a tap.
        more.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        more.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("quick", intent.getStringExtra("serviceType"));
        MoreSvcTableActivity table = Robolectric.buildActivity(MoreSvcTableActivity.class, intent).setup().get();
        final View content = table.findViewById(android.R.id.content);
        // The table fills asynchronously, so it is polled for 火车票.
        YpTestSupport.waitFor(() -> YpTestSupport.texts(content).contains("火车票"));
    }
}
