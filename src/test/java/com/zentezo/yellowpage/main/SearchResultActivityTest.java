package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.zentezo.yellowpage.utils.InitLocalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.yellowpage.YellowPageServer;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = YpTestSupport.freshApp();
    }

    private static List<String> names(List<NumberEntity> entities) {
        List<String> out = new ArrayList<String>();
        for (NumberEntity e : entities) {
            // Rows without a name are listed as their dataFrom in angle brackets, so "<more>" and
            // "<dadiantitle>" mark the "more" row and the merchant header.
            out.add(e.getName() != null ? e.getName() : "<" + e.getDataFrom() + ">");
        }
        return out;
    }

    private SearchResultActivity openResults(Intent intent) throws Exception {
        final SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // Results load on App.executor, so asserting before loading clears would see a partly
        // filled list.
        YpTestSupport.waitFor(() -> !results.loading);
        return results;
    }

    private static Intent resultsIntent(Application app, String keyword, String city) {
        return new Intent(app, SearchResultActivity.class).putExtra("content", keyword).putExtra("city", city)
                .putExtra("lastPage", "firstpage");
    }

    @Test
    public void searchFromHomeListsLocalNumbersAndOpensTheirDetail() throws Exception {
        YpTestSupport.networkOff(app);
        MainActivity home = MainActivityTest.openFromTile(app);
        home.findViewById(R.id.rl_main_search_click).performClick();
        Intent searchIntent = shadowOf(home).getNextStartedActivity();
        assertEquals("广州", searchIntent.getStringExtra("city"));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        ((EditText) search.findViewById(R.id.et_search_input)).setText("银行");
        search.findViewById(R.id.iv_search).performClick();
        Intent resultsIntent = shadowOf(search).getNextStartedActivity();
        assertEquals("银行", resultsIntent.getStringExtra("content"));

        SearchResultActivity results = openResults(resultsIntent);
        // With the network off, only the local numbers matching 银行 are listed: five banks.
        assertEquals(List.of("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "招商银行"), names(results.entities));
        assertEquals(5, results.adapter.getCount());

        // Row 0 is 中国工商银行, whose detail page shows 95588.
        results.listView.performItemClick(null, 0, 0);
        Intent detailIntent = shadowOf(results).getNextStartedActivity();
        assertEquals(NumSvcDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        NumSvcDetailActivity detail = Robolectric.buildActivity(NumSvcDetailActivity.class, detailIntent).setup().get();
        assertEquals("95588", ((TextView) detail.findViewById(R.id.tv_numsvc_detail_phonenum)).getText().toString());
    }

    @Test
    public void onlineSearchShowsFourPlatformRowsAMoreRowAndTheCitysMerchants() throws Exception {
        YellowPageServer server = YellowPageServer.start();
        try {
            CommonConstants.jsonRpcUrl = server.url();
            SearchResultActivity results = openResults(resultsIntent(app, "银行", "广州"));
            // Online the list holds four platform rows, then the "more" row, then a header and the
            // city's merchants from the server.
            assertEquals(List.of("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "<more>", "<dadiantitle>",
                    "工商银行天河支行", "建设银行体育西支行", "招商银行珠江新城支行"), names(results.entities));
            // The ListView builds views only for rows on screen, so texts() can find a merchant
            // only after scrolling to it.
            results.listView.setSelection(8); // the merchant rows are drawn
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertTrue(YpTestSupport.texts(results.listView).contains("招商银行珠江新城支行"));

            results.listView.setSelection(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The "more" row is replaced by the remaining platform numbers, and the header and
            // merchants stay after them.
            YpTestSupport.clickText(results.listView, "查看更多"); // all six platform numbers
            assertEquals(List.of("中国工商银行", "中国建设银行", "中国农业银行", "中国银行", "交通银行", "招商银行", "<dadiantitle>",
                    "工商银行天河支行", "建设银行体育西支行", "招商银行珠江新城支行"), names(results.entities));

            // After the expansion row 4 is 交通银行, so its page URL ends with its page id.
            results.listView.performItemClick(null, 4, 4); // a platform number opens its page
            Intent page = shadowOf(results).getNextStartedActivity();
            assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
            assertEquals(CommonConstants.yellowPageUrl + "p95559", page.getStringExtra("url"));

            // A keyword that matches nothing.
            SearchResultActivity nothing = openResults(resultsIntent(app, "火星保险", "广州")); // the notice says so
            assertTrue(YpTestSupport.texts(nothing.findViewById(R.id.rl_search_fail_notice)).contains("没有找到相关号码"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void unreachableServerFallsBackToTheLocalNumbers() throws Exception {
        // The fallback reads the local table, so it is filled first.
        new InitLocalData(app).loadNumbers();
        // network on, the server's port closed (set by freshApp)
        SearchResultActivity results = openResults(resultsIntent(app, "中国", "广州"));
        // 1 is the dataSource value for results taken from the local table.
        assertEquals(1, results.dataSource);
        // The message prints the actual names when the check fails.
        assertTrue(names(results.entities).toString(), names(results.entities).containsAll(List.of("中国移动", "中国人寿")));
    }
}
