package com.calnolor.jttxl.ui.im.announcement;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.ImTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * "我的公告", opened from its chat-list row (a plain Intent): the company's announcements from the
 * app server (2001), pinned first, and the search box.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementListActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private static ListAdapter rows(AnnouncementListActivity screen) {
        ListView list = screen.findViewById(R.id.announcementListView);
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String title(AnnouncementListActivity screen, int i) {
        ListAdapter rows = rows(screen);
        return ((TextView) rows.getView(i, null, null).findViewById(R.id.titleTextView)).getText().toString();
    }

    private AnnouncementListActivity open() {
        ImTestSupport.freshChatState();
        AnnouncementListActivity screen = Robolectric.buildActivity(AnnouncementListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class)).setup().get();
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
        search(screen, "没有这个标题", 1);
        assertTrue(AppSession.shows(list.getChildAt(list.getHeaderViewsCount())).contains("暂无数据"));

        search(screen, "", 3);
        assertEquals("2024年春节放假安排", ((TextView) list.getChildAt(list.getHeaderViewsCount())
                .findViewById(R.id.titleTextView)).getText().toString());
    }
}
