package com.calnolor.jttxl.ui.address.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The department picker as the React Native module opens it (partIds, request 124). */
@RunWith(RobolectricTestRunner.class)
public class PartSelectorActivityTest {

    private PartSelectorActivity picker;
    private ListView list;

    @Before
    public void setUp() {
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
    }

    private void open(String... partIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartSelectorActivity.class);
        // The departments the caller had chosen, which come preselected.
        intent.putStringArrayListExtra("partIds", new ArrayList<String>(Arrays.asList(partIds)));
        picker = Robolectric.buildActivity(PartSelectorActivity.class, intent).setup().get();
        AddressFixture.settle();
        list = (ListView) picker.findViewById(R.id.lv_part_address);
        // Lays out rows so that the checkboxes and getChildAt exist.
        shadowOf(list).populateItems();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((WeixinInfo) list.getAdapter().getItem(i)).getMemberName());
        }
        return names;
    }

    private void tap(String name) {
        int i = rows().indexOf(name);
        list.performItemClick(list.getChildAt(i), i, i);
        AddressFixture.settle();
        // Opening a level replaces the rows, so the children are laid out again.
        shadowOf(list).populateItems();
    }

    private List<String> confirm() {
        picker.findViewById(R.id.rl_confirm).performClick();
        // No result intent is set when the pick is refused.
        return shadowOf(picker).getResultIntent() == null ? null
                : shadowOf(picker).getResultIntent().getStringArrayListExtra("parts");
    }

    @Test
    public void returnsTheDepartmentTheCallerHadChosen() {
        open("d3");
        // Top level: two departments; d3 is 市场部, preselected by the caller.
        assertEquals(Arrays.asList("研发部", "市场部"), rows());
        // Each part comes back as name#id.
        assertEquals(Arrays.asList("市场部#d3"), confirm());
        // The result code is the module's request code, 124.
        assertEquals(124, shadowOf(picker).getResultCode());
    }

    @Test
    public void opensALevelAndPicksOneDepartment() {
        open();
        tap("研发部");
        assertEquals(Arrays.asList("测试组"), rows());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.checkBox1)).setChecked(true);
        assertEquals(Arrays.asList("测试组#d4"), confirm());
    }

    @Test
    public void nothingChosenIsRefused() {
        open();
        assertEquals(null, confirm());
        assertEquals("请选择一个部门", ShadowToast.getTextOfLatestToast());
        // A refused confirm keeps the picker open.
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void goingBackShowsEveryDepartmentOfALevelOfMoreThanOnePage() {
        List<String> more = new ArrayList<String>();
        // 205 extra departments under d1, with sort values starting at 10, so the level holds 207
        // rows.
        for (int i = 0; i < 205; i++) {
            more.add(AddressFixture.dept("x" + i, "d1", "部门" + i, AddressFixture.CORP, 10 + i));
        }
        new WeixinService().insertEnterprises(AddressFixture.NO_PROGRESS, more, "");
        open();
        AddressFixture.settle();
        assertEquals(207, rows().size());
        tap("研发部");
        assertEquals(Arrays.asList("测试组"), rows());
        // btn_edit goes back up to the parent level.
        picker.findViewById(R.id.btn_edit).performClick();
        AddressFixture.settle();
        // One settle for each page the level loads.
        AddressFixture.settle();
        // pages 1 and 2 of the level: 200 + 7
        assertEquals(207, rows().size());
    }
}
