package com.calnolor.jttxl.ui.address.weixin.adpter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.WeixinDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Recent contacts: a call from the member card is recorded (10001) and listed (10002), and forgotten (10005). */
@RunWith(RobolectricTestRunner.class)
public class RecentContactsActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    @Before
    public void setUp() {
        AddressFixture.sync(session, 1);
    }

    @Test
    public void aCallFromTheCardShowsUpAndCanBeForgotten() {
        Intent cardIntent = new Intent(RuntimeEnvironment.getApplication(), WeixinDetailsActivity.class);
        cardIntent.putExtra("memberId", "m1005");
        cardIntent.putExtra("orgName", "");
        WeixinDetailsActivity card = Robolectric.buildActivity(WeixinDetailsActivity.class, cardIntent).setup().get();
        card.findViewById(R.id.changhao_phone).performClick();
        session.idleUntil(() -> session.server.calls().toString().contains("10001"), 10000, "the call record");

        // the row of the directory opens the list with a plain Intent
        final RecentContactsActivity recent = Robolectric.buildActivity(RecentContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentContactsActivity.class)).setup().get();
        final ListView list = (ListView) recent.findViewById(R.id.general_contact_list);
        session.idleUntil(() -> list.getAdapter() != null && AppSession.shows(list).contains("王磊"), 10000,
                "the recent contact");

        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getWindow().findViewById(R.id.group_manager_dialog_confirm).performClick();
        // the app's own toast (util.Toast) shows its text in a view of its own
        session.idleUntil(() -> ShadowToast.getLatestToast() != null
                && AppSession.shows(ShadowToast.getLatestToast().getView()).contains("删除联系人记录成功"), 10000, "the delete");
        assertTrue(session.server.store().table("recentContacts").isEmpty());
    }

    @Test
    public void aClosedListAsksTheServerNothing() {
        Robolectric.buildActivity(RecentContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentContactsActivity.class)).setup().destroy();
        session.idleUntil(() -> session.server.calls().contains("10002"), 10000, "the first load");
        Intent reload = new Intent("com.bramero.RecentContactsActivity");
        reload.putExtra("RecentContacts", 1352);
        RuntimeEnvironment.getApplication().sendBroadcast(reload);
        session.idleFor(1000);
        assertEquals(1, Collections.frequency(session.server.calls(), "10002"));
    }

    @Test
    public void aFailedLoadKeepsTheScreenOnAReloadAndInTheMenu() {
        session.server.stop();
        RecentContactsActivity recent = Robolectric.buildActivity(RecentContactsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecentContactsActivity.class)).setup().get();
        session.idleFor(1000);
        assertNull(((ListView) recent.findViewById(R.id.general_contact_list)).getAdapter());
        // a member card closing asks for a reload; the screen stays up
        Intent reload = new Intent("com.bramero.RecentContactsActivity");
        reload.putExtra("RecentContacts", 1352);
        recent.sendBroadcast(reload);
        session.idleFor(1000);
        // so do the menu's sort and delete entries
        recent.findViewById(R.id.recentcontact_onclick3).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.ll_function2_cichu).performClick();
        menu.findViewById(R.id.delete_recent_contact).performClick();
        session.idleFor(1000);
        assertEquals(View.VISIBLE, recent.findViewById(R.id.delete_bottom_popup).getVisibility());
    }
}
