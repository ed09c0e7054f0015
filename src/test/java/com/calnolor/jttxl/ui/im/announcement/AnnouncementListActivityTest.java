package com.calnolor.jttxl.ui.im.announcement;

import android.content.Intent;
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

import static org.junit.Assert.*;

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

    @Test
    public void listsTheCompanysAnnouncementsAndSearchesThem() {
        ImTestSupport.freshChatState();
        AnnouncementListActivity screen = Robolectric.buildActivity(AnnouncementListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnnouncementListActivity.class)).setup().get();
        session.idleUntil(() -> rows(screen) != null && rows(screen).getCount() == 3, 10000, "announcements");
        assertEquals("2024年春节放假安排", title(screen, 0));
        assertEquals("关于办公区消防演练的通知", title(screen, 1));

        TextView search = screen.findViewById(R.id.search_texts);
        search.setText("消防");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        session.idleUntil(() -> rows(screen).getCount() == 1, 10000, "search result");
        assertEquals("关于办公区消防演练的通知", title(screen, 0));
        assertTrue(session.server.calls().contains("2001"));
    }
}
