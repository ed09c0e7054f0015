package com.calnolor.jttxl.ui.im.workplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.im.workplatform.fragment.NewsFragment;
import com.calnolor.jttxl.ui.im.workplatform.model.CollectionAppDTO;
import com.calnolor.jttxl.ui.im.workplatform.model.SquareInfoDTO;
import com.calnolor.jttxl.ui.main.HomeTabHostAcitivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The app centre (工作台应用), opened from the workbench's "+": labels, app lists, follow/unfollow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tabs.class,
        RealTabs.Children.class})
public class WorksMainActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private WorkGridActivity workbench;

    private WorksMainActivity openAppCentre() {
        HomeTabHostAcitivity home = session.home().get();
        home.getTabHost().setCurrentTab(2);
        workbench = (WorkGridActivity) home.getLocalActivityManager().getCurrentActivity();
        session.idleUntil(() -> workbenchApps().contains("企业黄页"), 15000, "the workbench");
        workbench.findViewById(R.id.work_add).performClick();
        // A child of the tab host may start activities through its parent, so the intent may be
        // recorded on either one.
        Intent started = shadowOf((Activity) workbench).getNextStartedActivity();
        if (started == null) {
            started = shadowOf((Activity) home).getNextStartedActivity();
        }
        WorksMainActivity centre = Robolectric.buildActivity(WorksMainActivity.class, started).setup().get();
        // Waits for the first label's app list. 请假审批 is listed under 办公.
        session.idleUntil(() -> apps(centre, "请假审批") != null, 15000, "the first label's apps");
        return centre;
    }

    private List<String> workbenchApps() {
        ListAdapter rows = ((ListView) workbench.findViewById(R.id.dragGridTop)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            names.add(((CollectionAppDTO) rows.getItem(i)).getName());
        }
        return names;
    }

    /** the app list of the label page that lists this app (the pager keeps its neighbour pages too) */
    private static ListAdapter apps(WorksMainActivity centre, String name) {
        for (Fragment f : centre.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment && f.getView() != null) {
                ListAdapter apps = ((ListView) f.getView().findViewById(R.id.lv_head_news)).getAdapter();
                if (apps != null && indexOf(apps, name) >= 0) {
                    return apps;
                }
            }
        }
        return null;
    }

    private static int indexOf(ListAdapter apps, String name) {
        for (int i = 0; i < apps.getCount(); i++) {
            // Only SquareInfoDTO items are apps, and other items are skipped.
            if (apps.getItem(i) instanceof SquareInfoDTO && name.equals(((SquareInfoDTO) apps.getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    private static void tapButton(ListAdapter apps, String name) {
        int i = indexOf(apps, name);
        assertTrue(name, i >= 0);
        apps.getView(i, null, null).findViewById(R.id.btn_opera).performClick();
    }

    @Test
    public void appCentreListsTheLabelsAndFollowingAddsToTheWorkbench() {
        WorksMainActivity centre = openAppCentre();

        LinearLayout labels = (LinearLayout) centre.findViewById(R.id.mRadioGroup_content);
        // The label strip has one child per label.
        assertEquals(3, labels.getChildCount());
        assertEquals("办公", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("移动服务", ((TextView) labels.getChildAt(2)).getText().toString());
        ListAdapter apps = apps(centre, "请假审批");
        View room = apps.getView(indexOf(apps, "会议室预订"), null, null);
        assertEquals("h5", ((TextView) room.findViewById(R.id.tv_type)).getText().toString());
        assertEquals("查看空闲会议室并预订", ((TextView) room.findViewById(R.id.tv_details)).getText().toString());
        // Not followed yet, so it is not on the workbench.
        assertFalse(workbenchApps().contains("会议室预订"));

        // follow 会议室预订: the server keeps it, and the workbench shows it
        tapButton(apps, "会议室预订");
        session.idleUntil(() -> workbenchApps().contains("会议室预订"), 10000, "the followed app on the workbench");
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // optType "1" follows and "0" unfollows.
        assertEquals("1", session.server.lastRequest("1902").body().getString("optType"));
        // The seed's followed app plus the one just followed.
        assertEquals(2, session.server.store().select("workAppFollows", "memberId", "m1001").size());

        // unfollow 请假审批: it leaves the workbench
        tapButton(apps(centre, "请假审批"), "请假审批");
        session.idleUntil(() -> !workbenchApps().contains("请假审批"), 10000, "the unfollowed app gone");
        assertEquals("0", session.server.lastRequest("1902").body().getString("optType"));
    }

    @Test
    public void tappingAnAppOpensItsDetail() {
        WorksMainActivity centre = openAppCentre();
        centre.findViewById(R.id.mRadioGroup_content).findViewById(2).performClick();
        // A second 1901 call is the listing for the label just tapped.
        session.idleUntil(() -> session.server.calls().stream().filter("1901"::equals).count() >= 2
                && apps(centre, "移动考勤") != null, 10000, "the 移动服务 apps");
        ListAdapter apps = apps(centre, "移动考勤");
        View row = apps.getView(indexOf(apps, "移动考勤"), null, null);
        assertEquals("apk", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());

        row.findViewById(R.id.ll_app_container).performClick();
        // The detail intent carries what is needed to fetch and detect the app: its id, download
        // path and package.
        Intent detail = shadowOf((Activity) centre).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("apk301", detail.getStringExtra("appId"));
        assertEquals("apk/kaoqin.apk", detail.getStringExtra("FtpUrl"));
        assertEquals("com.example.kaoqin", detail.getStringExtra("PackageName"));
    }
}
