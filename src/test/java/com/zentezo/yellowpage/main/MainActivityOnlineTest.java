package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.utils.CommonConstants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.yellowpage.YellowPageServer;

/** The home screen online, against the yellow pages server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityOnlineTest {

    private Application app;
    private YellowPageServer server;

    @Before
    public void setUp() throws Exception {
        app = YpTestSupport.freshApp();
        server = YellowPageServer.start();
        // jsonRpcUrl is static, so it must point at the local server before any activity is built,
        // or requests go elsewhere.
        CommonConstants.jsonRpcUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunShowsTheServersIndexForTheCityAndRegistersTheDevice() throws Exception {
        MainActivity home = MainActivityTest.openFromTile(app);
        List<String> catalogs = YpTestSupport.texts(home.findViewById(R.id.ll_all_svc));
        assertTrue(catalogs.toString(), catalogs.contains("快递物流"));
        // 地铁线路 is served in 广州 only
        assertEquals(List.of("火车票", "快递查询", "地铁线路"),
                YpTestSupport.texts(home.findViewById(R.id.slideShowView_svcs)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.slideShowView_ads).getVisibility());

        // Device registration and the log upload run in the background, so both are polled.
        YpTestSupport.waitFor(() -> YellowPageSharePreferences.getInstance(app).getHasRegisterDevice());
        assertEquals("yellowpage", server.store().devices.get(0).getString("endpointType"));
        // the usage log of the visit went up signed, and the local copy was dropped once confirmed
        YpTestSupport.waitFor(() -> !server.store().logs.isEmpty());
        assertTrue(server.store().logs.get(0).contains("firstpage"));
    }

    @Test
    public void pullToRefreshDownloadsAWeekOldNumberLibraryAgain() throws Exception {
        MainActivity home = MainActivityTest.openFromTile(app);
        // The name must be missing before the refresh to prove it came from the download.
        assertTrue(NumberDao.getInstance(app).queryByName("顺丰速运").isEmpty()); // not in the bundled library
        // 8 × 24 × 3600 × 1000 = 691,200,000 ms, eight days ago. That is more than a week, so the
        // refresh downloads the library again.
        YellowPageSharePreferences.getInstance(app).setLastUpdateDataTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        ((com.zentezo.yellowpage.pullableview.PullToRefreshLayout) home.findViewById(R.id.refresh_root)).autoRefresh();
        YpTestSupport.waitFor(() -> !NumberDao.getInstance(app).queryByName("顺丰速运").isEmpty());
        // every name came through whole (the downloaded file is far over 1 KB of UTF-8)
        List<String> names = new ArrayList<String>();
        for (NumberEntity n : NumberDao.getInstance(app).queryAll()) {
            names.add(n.getName());
        }
        assertTrue(names.toString(), names.containsAll(List.of("中国工商银行", "中国平安", "高速公路救援", "中国邮政")));
        // U+FFFD is the replacement character left when UTF-8 bytes are decoded incompletely. The
        // file-size check makes sure the download was large enough to cover this.
        assertFalse(names.toString(), names.toString().contains("\uFFFD"));
        assertTrue(new File(app.getFilesDir(), "asp_yp_numbers.txt").length() > 1024);
    }

    @Test
    public void changingTheCityLoadsThatCitysServices() throws Exception {
        MainActivity home = MainActivityTest.openFromTile(app);
        assertTrue(YpTestSupport.texts(home.findViewById(R.id.slideShowView_svcs)).contains("地铁线路"));

        Intent chosen = new Intent().putExtra("cityName", "杭州市").putExtra("provinceName", "浙江");
        // Hands the chooser's result straight to the first fragment with request code 1000,
        // without opening the chooser. "杭州市" must show as "杭州".
        home.getSupportFragmentManager().getFragments().get(0).onActivityResult(1000, ChooseCityActivity.RESULT_CITY_CHOSEN, chosen);
        final View grid = home.findViewById(R.id.slideShowView_svcs);
        YpTestSupport.waitFor(() -> !YpTestSupport.texts(grid).contains("地铁线路"));
        assertEquals(List.of("火车票", "快递查询"), YpTestSupport.texts(grid));
        assertEquals("杭州", ((TextView) home.findViewById(R.id.tv_city_name)).getText().toString());
    }

    @Test
    public void catalogWhoseNumbersAreNotInTheLocalLibraryFetchesThemFromTheServer() throws Exception {
        // Catalog 6 and its number exist only on the server, so the page must fetch them rather
        // than read the local library.
        server.store().catalogs.add(new JSONObject().put("id", "6").put("name", "生活服务").put("pid", "0")
                .put("remark", "家政、维修").put("logo", "").put("sort", 6));
        server.store().numbers.add(new JSONObject().put("pageId", "p96777").put("name", "家政服务")
                .put("catalogIds", new JSONArray().put("6")).put("logo", "").put("website", "")
                .put("phones", new JSONArray().put(new JSONObject().put("phone", "96777"))));
        MainActivity home = MainActivityTest.openFromTile(app);
        YpTestSupport.clickText(home.findViewById(R.id.ll_all_svc), "生活服务");
        final NumSvcPageActivity page = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        YpTestSupport.waitFor(() -> page.viewPager.getAdapter() != null);
        List<String> shown = YpTestSupport.texts(page.viewPager);
        assertTrue(shown.toString(), shown.contains("家政服务"));
        assertTrue(shown.toString(), shown.contains("96777"));
    }

    @Test
    public void subCatalogTabsKeepTheirTitlesWhenAnEmptySubCatalogIsSkipped() throws Exception {
        // Two sub-catalogs are added under catalog "2". 证券 gets no numbers, and the refresh brings
        // 信用卡中心 into the local library.
        server.store().catalogs.add(new JSONObject().put("id", "23").put("name", "证券").put("pid", "2")
                .put("remark", "").put("logo", "").put("sort", 3));
        server.store().catalogs.add(new JSONObject().put("id", "24").put("name", "信用卡").put("pid", "2")
                .put("remark", "").put("logo", "").put("sort", 4));
        server.store().numbers.add(new JSONObject().put("pageId", "p95050").put("name", "信用卡中心")
                .put("catalogIds", new JSONArray().put("24")).put("logo", "").put("website", "")
                .put("phones", new JSONArray().put(new JSONObject().put("phone", "95050"))));
        MainActivity home = MainActivityTest.openFromTile(app);
        YellowPageSharePreferences.getInstance(app).setLastUpdateDataTime(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        ((com.zentezo.yellowpage.pullableview.PullToRefreshLayout) home.findViewById(R.id.refresh_root)).autoRefresh();
        YpTestSupport.waitFor(() -> !NumberDao.getInstance(app).queryByName("信用卡中心").isEmpty());

        YpTestSupport.clickText(home.findViewById(R.id.ll_all_svc), "银行金融");
        final NumSvcPageActivity page = Robolectric.buildActivity(NumSvcPageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        YpTestSupport.waitFor(() -> page.viewPager.getAdapter() != null);
        // The third tab must read 信用卡 rather than 证券, so the tab titles follow the sub-catalogs
        // that are kept, not their positions.
        assertEquals(List.of("银行", "保险", "信用卡"), List.of(page.title1.getText().toString(),
                page.title2.getText().toString(), page.title3.getText().toString()));
    }
}
