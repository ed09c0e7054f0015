package com.zentezo.yellowpage.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = YpTestSupport.freshApp();
        YpTestSupport.networkOff(app);
    }

    /**
     * Returns the "content" extra of the activity the search button started, or null when the
     * click started nothing, which is how a refused keyword shows.
     */
    private static String search(SearchActivity page, String keyword) {
        ((EditText) page.findViewById(R.id.et_search_input)).setText(keyword);
        page.findViewById(R.id.iv_search).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        return next == null ? null : next.getStringExtra("content");
    }

    @Test
    public void emptyKeywordIsRefusedAndHistoryKeepsEachKeywordOnceNewestFirst() {
        Intent intent = new Intent(app, SearchActivity.class).putExtra("city", "广州").putExtra("lastPage", "firstpage");
        SearchActivity page = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        // A whitespace-only keyword starts nothing and leaves the history as an empty string.
        assertNull(search(page, "   "));
        assertEquals("", YellowPageSharePreferences.getInstance(app).getHistory());

        assertEquals("银行", search(page, "银行"));
        // The keyword is trimmed before it is passed on.
        assertEquals("保险", search(page, " 保险 "));
        assertEquals("银行", search(page, "银行"));
        // Searching 银行 again moved it to the front: each keyword is stored once, newest first,
        // comma-separated.
        assertEquals("保险,银行", YellowPageSharePreferences.getInstance(app).getHistory());
    }
}
