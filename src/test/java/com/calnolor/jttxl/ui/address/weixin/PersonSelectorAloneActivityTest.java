package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The single-person picker as the web pages and the React Native module open it ("enterMyOrg"). */
@RunWith(RobolectricTestRunner.class)
public class PersonSelectorAloneActivityTest {

    @Before
    public void setUp() {
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
    }

    @Test
    public void picksOnePersonFromTheUsersDepartment() {
        // the user works in 研发部 here
        new com.calnolor.jttxl.ui.address.weixin.service.WeixinService().insertMembers(AddressFixture.NO_PROGRESS,
                Arrays.asList(AddressFixture.member("m1", "d2", "研发部", AddressFixture.USER, "张三", "6001",
                        "zhangsan", "总经理", 0, "3", AddressFixture.CORP)), "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonSelectorAloneActivity.class);
        // Opens at the user's own department instead of the top of the book.
        intent.putExtra("enterMyOrg", true);
        PersonSelectorAloneActivity picker = Robolectric.buildActivity(PersonSelectorAloneActivity.class, intent)
                .setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_list);
        // 研发部's rows: its members, then its subdepartment.
        List<String> expected = Arrays.asList("张三", "李四", "测试组");
        List<String> rows = new ArrayList<String>();
        // the department path is looked up on background threads: wait for it (a busy machine is slow)
        for (int wait = 0; wait < 30 && !rows.equals(expected); wait++) {
            AddressFixture.settle();
            rows.clear();
            // The adapter is null until the first load posts.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                rows.add(((WeixinInfo) list.getAdapter().getItem(i)).getMemberName());
            }
        }
        assertEquals(expected, rows);
        shadowOf(list).populateItems();
        // Position 1 is 李四.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // A single pick finishes on the tap itself, with no submit.
        assertTrue(picker.isFinishing());
        assertEquals(4, shadowOf(picker).getResultCode());
        // Returned as one string, name#tel#id#, not a list.
        assertEquals("李四#13800000002#m2#", shadowOf(picker).getResultIntent().getStringExtra("sendNames"));
    }
}
