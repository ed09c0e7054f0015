package com.calnolor.jttxl.ui.im.workplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching the company's apps by name (the workbench's search icon). */
@RunWith(RobolectricTestRunner.class)
public class AppSearchActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    /**
     * the search runs on the keyboard's search action, not on typing
     */
    private static void search(AppSearchActivity a, String text) {
        EditText box = (EditText) a.findViewById(R.id.edt_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchListsTheMatchingAppsOrSaysNone() {
        AppSearchActivity a = Robolectric.buildActivity(AppSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppSearchActivity.class)).setup().get();
        ListView results = (ListView) a.findViewById(R.id.lv_search_app);

        // blank input counts as empty: a toast and no 1901 request
        search(a, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(session.server.lastRequest("1901"));

        search(a, "会议");
        session.idleUntil(() -> results.getAdapter().getCount() == 1, 10000, "the results");
        assertEquals("会议", session.server.lastRequest("1901").body().getString("appName"));
        assertEquals("会议室预订", ((TextView) results.getAdapter().getView(0, null, results)
                .findViewById(R.id.tv_app_name)).getText().toString());

        search(a, "不存在的应用");
        // the answer is asynchronous, so the toast is waited for
        session.idleUntil(() -> "暂无结果".equals(ShadowToast.getTextOfLatestToast()), 10000, "no results");
    }
}
