package com.calnolor.jttxl.ui.address.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.RealTabs;
import com.calnolor.jttxl.netty.util.ACache;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.WeixinSelectorAddressActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The person picker, opened with the extras its callers put in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Group.class, RealTabs.Children.class})
public class AddressMainSelectorActivityTest {

    // The picker hosts the list inside an embedded page, which open() looks up.
    private AddressMainSelectorActivity picker;
    private ListView list;

    @Before
    public void setUp() {
        // Every test uses the company that fillCorp1 writes: 张三, 研发部 (李四, 测试组) and 市场部 at the
        // user's level.
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
    }

    private void open(Intent intent) {
        picker = Robolectric.buildActivity(AddressMainSelectorActivity.class, intent).setup().get();
        // Lets the background loads post their rows before the page is looked up.
        AddressFixture.settle();
        // The list belongs to the page that the LocalActivityManager holds under this id, not to
        // the picker's own layout.
        WeixinSelectorAddressActivity page = (WeixinSelectorAddressActivity) picker.getLocalActivityManager()
                .getActivity("WeixinSelectorAddressActivity");
        list = (ListView) page.findViewById(R.id.lv_list);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((WeixinInfo) adapter.getItem(i)).getMemberName());
        }
        return names;
    }

    private void tap(String name) {
        // The adapter position matches the child index only once populateItems has laid the
        // children out.
        int i = rows().indexOf(name);
        assertTrue(name + " not in " + rows(), i >= 0);
        // Robolectric does not lay out list children; without this, getChildAt returns null.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(i), i, i);
        AddressFixture.settle();
    }

    /** as NewCreateTaskActivity and DailyContactsActivity open it */
    private static Intent taskIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddressMainSelectorActivity.class);
        intent.putStringArrayListExtra("sendName", new ArrayList<String>());
        intent.putExtra("isAllDepart", true);
        intent.putExtra("type", 2);
        // One place of the member limit is already taken by the caller.
        intent.putExtra("initCount", 1);
        intent.putExtra("isAlone", true);
        return intent;
    }

    @Test
    public void picksMembersForATask() {
        open(taskIntent());
        // it opens at the user's own department
        assertEquals(Arrays.asList("张三", "研发部", "市场部"), rows());
        tap("研发部");
        assertEquals(Arrays.asList("李四", "测试组"), rows());
        // Nothing is selected yet, so submit stays disabled.
        assertFalse(picker.findViewById(R.id.btn_submit).isEnabled());
        tap("李四");
        assertTrue(picker.findViewById(R.id.btn_submit).isEnabled());
        picker.findViewById(R.id.btn_submit).performClick();
        assertTrue(picker.isFinishing());
        // A type 2 pick finishes with result code 4.
        assertEquals(4, shadowOf((Activity) picker).getResultCode());
        // Task rows read name#tel#id##email, with an empty field between id and email.
        assertEquals(Arrays.asList("李四#13800000002#m2##lisi@example.com"),
                shadowOf((Activity) picker).getResultIntent().getStringArrayListExtra("sendNames"));
    }

    @Test
    public void tappingAgainUnselectsAndTheLimitHolds() {
        // the login's member limit 2, one place already taken by the caller
        ACache.getDefault().put("needCountStr", "2");
        // With a limit of 2 and 1 place taken, 李四 fills the last place, and 赵六 would make 3.
        open(taskIntent());
        tap("研发部");
        tap("李四");
        // A second tap on a selected member unselects it.
        tap("李四");
        assertFalse(picker.findViewById(R.id.btn_submit).isEnabled());
        tap("李四");
        // Opens 测试组, where 赵六 is listed.
        tap("测试组");
        tap("赵六");
        assertEquals("您选择的人数不能多于2人", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_submit).performClick();
        // Only 李四 comes back; the refused 赵六 was never added.
        assertEquals(Arrays.asList("李四#13800000002#m2##lisi@example.com"),
                shadowOf((Activity) picker).getResultIntent().getStringArrayListExtra("sendNames"));
    }

    @Test
    public void conferencePickReturnsTheMembersCards() {
        // as the meeting screen opens it: by its action, with the meeting's own extras
        Intent intent = new Intent("selector.addressmainselectoractivity");
        // The package keeps the implicit action from resolving outside the app.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        intent.putStringArrayListExtra("sendName", new ArrayList<String>());
        intent.putExtra("isSingle", true);
        intent.putExtra("closeId", "");
        intent.putExtra("type", 3);
        intent.putExtra("hideGroup", true);
        intent.putExtra("isAllDepart", true);
        intent.putExtra("initCount", 1);
        intent.putExtra("isAddConference", true);
        intent.putExtra("isKeepMember", true);
        intent.putExtra("personCount", 9);
        intent.putExtra("tishi", 8);
        intent.putExtra("isAboutMe", true);
        // The manifest must map the action to this activity, or the meeting screen cannot open it.
        assertEquals(AddressMainSelectorActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        open(intent);
        tap("研发部");
        tap("李四");
        picker.findViewById(R.id.btn_submit).performClick();
        // A conference pick finishes with result code 6, not 4.
        assertEquals(6, shadowOf((Activity) picker).getResultCode());
        // Conference rows put the id first and carry a different set of fields from task rows.
        assertEquals(Arrays.asList("m2#李四##13800000002#6002#lisi@example.com"),
                shadowOf((Activity) picker).getResultIntent().getStringArrayListExtra("sendNames"));
    }
}
