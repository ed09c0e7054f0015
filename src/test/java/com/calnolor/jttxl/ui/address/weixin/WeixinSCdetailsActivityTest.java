package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.selector.AddressMainSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourites ("我的收藏"), opened from the directory's row, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Group.class, RealTabs.Children.class})
public class WeixinSCdetailsActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private WeixinSCdetailsActivity favourites;

    @Before
    public void setUp() {
        AddressFixture.sync(session, 1);
        JSONObject favourite = new JSONObject();
        favourite.put("telNum", AppSession.TEL);
        favourite.put("memId", "m1004");
        session.server.store().table("favourites").add(favourite);
        WeixinAddressActivity directory = Robolectric.buildActivity(WeixinAddressActivity.class).setup().get();
        AddressFixture.settle();
        int row = -1;
        for (int i = 0; i < directory.listView.getAdapter().getCount(); i++) {
            if ("我的收藏".equals(((WeixinInfo) directory.listView.getAdapter().getItem(i)).getMemberName())) {
                row = i;
            }
        }
        directory.listView.performItemClick(null, row, row);
        Intent intent = shadowOf(directory).getNextStartedActivity();
        assertEquals(WeixinSCdetailsActivity.class.getName(), intent.getComponent().getClassName());
        favourites = Robolectric.buildActivity(WeixinSCdetailsActivity.class, intent).setup().get();
    }

    private List<String> shown() {
        return AppSession.shows(favourites.findViewById(R.id.general_contact_list));
    }

    @Test
    public void listsTheServersFavourites() {
        session.idleUntil(() -> shown().toString().contains("郑强"), 10000, "the favourites from 5006");
    }

    @Test
    public void addsAFavouriteThroughThePicker() {
        favourites.findViewById(R.id.iv_add_general_contact).performClick();
        Intent pick = shadowOf(favourites).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("isAddGeneralContact", false));
        AddressMainSelectorActivity picker = Robolectric.buildActivity(AddressMainSelectorActivity.class, pick)
                .setup().get();
        AddressFixture.settle();
        WeixinSelectorAddressActivity page = (WeixinSelectorAddressActivity) picker.getLocalActivityManager()
                .getActivity("WeixinSelectorAddressActivity");
        final ListView list = (ListView) page.findViewById(R.id.lv_list);
        // the screen, laid out as on a device, shows one search box
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<EditText> boxes = fields(picker.getWindow().getDecorView(), new ArrayList<EditText>());
        assertEquals(1, boxes.size());
        EditText search = boxes.get(0);
        // the picker offers neither the user himself nor an existing favourite
        search.setText("经理");
        session.idleUntil(() -> names(list).equals(Arrays.asList("周明")), 5000, "the search for 经理");
        search.setText("郑强");
        session.idleFor(800);
        assertEquals(Arrays.asList(), names(list));
        search.setText("周明");
        session.idleUntil(() -> names(list).equals(Arrays.asList("周明")), 5000, "the search for 周明");
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddressFixture.settle();
        picker.findViewById(R.id.btn_submit).performClick();
        session.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the add (5007)");
        Intent back = shadowOf((Activity) picker).getNextStartedActivity();
        assertEquals(WeixinSCdetailsActivity.class.getName(), back.getComponent().getClassName());
        final WeixinSCdetailsActivity again = Robolectric.buildActivity(WeixinSCdetailsActivity.class, back).setup().get();
        session.idleUntil(() -> AppSession.shows(again.findViewById(R.id.general_contact_list)).toString().contains("周明"),
                10000, "the new favourite");
    }

    @Test
    public void aClosedScreenAsksNothingWhenARowIsDeleted() {
        // a favourites screen closed (as the picker closes it) beside the open one
        Robolectric.buildActivity(WeixinSCdetailsActivity.class, favourites.getIntent()).setup().destroy();
        session.idleUntil(() -> shown().toString().contains("郑强"), 10000, "the favourites from 5006");
        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent delete = new Intent("com.bramero.WeixinAddressActivity");
        delete.putExtra("type", 1007);
        delete.putExtra("position", 0);
        favourites.sendBroadcast(delete);
        AddressFixture.settle();
        // only the open screen asks to confirm
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** the text fields a screen shows */
    private static List<EditText> fields(View view, List<EditText> out) {
        if (view instanceof EditText && view.isShown()) {
            out.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fields(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WeixinInfo) adapter.getItem(i)).getMemberName());
        }
        return names;
    }
}
