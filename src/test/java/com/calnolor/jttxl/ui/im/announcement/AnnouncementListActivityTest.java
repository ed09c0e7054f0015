package com.calnolor.jttxl.ui.im.announcement;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramero.library_tbs.view.BulletinDetailBrowserActivity;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.ImTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * "我的公告", opened from its chat-list row (a plain Intent): the company's announcements from the
 * app server (2001), pinned first, the search box, and an announcement's page with its read count (2003).
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private static ListAdapter rows(AnnouncementListActivity screen) {
        ListView list = screen.findViewById(R.id.announcementListView);
        // The adapter is null until the list first loads, so the waits below keep polling instead
        // of throwing.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(AnnouncementListActivity screen, int i) {
        ListAdapter rows = rows(screen);
        // getView with no parent inflates a fresh row, so rows that are not laid out on screen can
        // be read too.
        return ((TextView) rows.getView(i, null, null).findViewById(R.id.titleTextView)).getText().toString();
    }

    private AnnouncementListActivity open() {
        ImTestSupport.freshChatState();
        AnnouncementListActivity screen = Robolectric.buildActivity(AnnouncementListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class)).setup().get();
        // The app server answers 2001 with three announcements. Waiting for all three keeps the
        // titles read below stable.
        session.idleUntil(() -> rows(screen) != null && rows(screen).getCount() == 3, 10000, "announcements");
        return screen;
    }

    private void search(AnnouncementListActivity screen, String text, int found) {
        TextView search = screen.findViewById(R.id.search_texts);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        session.idleUntil(() -> rows(screen).getCount() == found, 10000, "search result of " + text);
        // the next frames lay the list out again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listsTheCompanysAnnouncementsAndSearchesThem() {
        AnnouncementListActivity screen = open();
        assertEquals("2024年春节放假安排", title(screen, 0));
        assertEquals("关于办公区消防演练的通知", title(screen, 1));

        search(screen, "消防", 1);
        assertEquals("关于办公区消防演练的通知", title(screen, 0));
        assertTrue(session.server.calls().contains("2001"));
    }

    @Test
    public void clearingASearchThatFoundNothingListsTheAnnouncementsAgain() {
        AnnouncementListActivity screen = open();
        ListView list = screen.findViewById(R.id.announcementListView);
        // A search with no hits still leaves one row, the empty-state row checked below.
        search(screen, "没有这个标题", 1);
        // getChildAt counts header views, so the first data row sits after them.
        assertTrue(AppSession.shows(list.getChildAt(list.getHeaderViewsCount())).contains("暂无数据"));

        search(screen, "", 3);
        assertEquals("2024年春节放假安排", ((TextView) list.getChildAt(list.getHeaderViewsCount())
                .findViewById(R.id.titleTextView)).getText().toString());
    }

    @Test
    public void anAnnouncementOpensItsPageWithItsReadCount() throws Exception {
        AnnouncementListActivity screen = open();
        ListView list = screen.findViewById(R.id.announcementListView);
        // Positions include the headers. The first announcement, the pinned one, is at the header
        // count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BulletinDetailBrowserActivity page = Robolectric.buildActivity(BulletinDetailBrowserActivity.class, detail)
                .setup().get();
        WebView webView = ReflectionHelpers.getField(page, "webView");
        ShadowWebView web = shadowOf(webView);
        String url = web.getLastLoadedUrl();
        // what the web view loads from that address
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("2024年春节放假安排"));
        }

        // Robolectric never finishes a page load, so onPageFinished is called by hand to start the
        // page's read count request.
        web.getWebViewClient().onPageFinished(webView, url);
        Object record = web.getJavascriptInterface("recordlistener");
        // The interface object's type is not visible here, so getRecord is called by reflection.
        session.idleUntil(() -> "阅读人数 1".equals(ReflectionHelpers.callInstanceMethod(record, "getRecord")), 10000,
                "the read count for the page's script");
    }
}
