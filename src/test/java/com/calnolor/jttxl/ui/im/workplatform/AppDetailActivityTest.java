package com.calnolor.jttxl.ui.im.workplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.workplatform.db.SNManage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An app's detail page, as the app centre and the workbench open it (extra appId). */
@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private AppDetailActivity open(String appId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class)
                .putExtra("appId", appId).putExtra("app_name", name);
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        session.idleUntil(() -> session.server.calls().contains("1905")
                && detail.findViewById(R.id.sv_app_detail).getVisibility() == View.VISIBLE
                || session.server.log().contains("1905 -1001"), 10000, "the detail");
        session.idleFor(100);
        return detail;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void followAServiceNumberFromItsDetail() {
        AppDetailActivity detail = open("sn201", "行政服务号");
        assertEquals("行政服务号", text(detail, R.id.tv_app_name));
        assertEquals("service", text(detail, R.id.tv_app_type));
        assertEquals("通知与服务", text(detail, R.id.tv_app_detail));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_start_app).getVisibility());
        assertNull(SNManage.getInstance().getCollectionApp("sn201"));

        detail.findViewById(R.id.btn_start_app).performClick();
        session.idleUntil(() -> SNManage.getInstance().getCollectionApp("sn201") != null, 10000, "the follow");
        assertEquals("1", session.server.lastRequest("1902").body().getString("optType"));
        assertEquals("[]", SNManage.getInstance().getCollectionApp("sn201").getSquareMenuVos());

        // back tells the app list the new state
        detail.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("isAttend", -1));
    }

    @Test
    public void unknownAppShowsNothingToTap() {
        AppDetailActivity detail = open("nope", "");
        assertEquals("", text(detail, R.id.tv_app_name));
        detail.findViewById(R.id.btn_start_app).performClick();
        session.idleFor(200);
        assertNull(session.server.lastRequest("1902"));
        assertNotNull(session.server.lastRequest("1905"));
    }
}
