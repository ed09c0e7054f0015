package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeixinAddressActivityTest {

    private WeixinAddressActivity activity;

    @Before
    public void setUp() {
        AddressFixture.login(false, false);
        AddressFixture.fillCorp1();
        // Opened without extras, at the top of the book.
        activity = Robolectric.buildActivity(WeixinAddressActivity.class).setup().get();
        AddressFixture.settle();
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        // Reads the activity's own list rather than the adapter, so no layout is needed.
        for (WeixinInfo info : activity.currentList) {
            names.add(info.getMemberName());
        }
        return names;
    }

    private void tap(String name) {
        ListView list = activity.listView;
        for (int i = 0; i < activity.currentList.size(); i++) {
            if (name.equals(activity.currentList.get(i).getMemberName())) {
                // The shadow clicks by position, with no populated child.
                shadowOf(list).performItemClick(i);
                AddressFixture.settle();
                return;
            }
        }
        // Fails and lists the rows currently shown.
        throw new AssertionError(name + " not in " + rows());
    }

    @Test
    public void drillsDownAndOpensAMemberCard() {
        // The company comes first, followed by the fixed entries.
        assertEquals(Arrays.asList("测试集团", "我的部门", "我的群组", "我的收藏", "个人通讯录备份", "企业黄页"), rows());
        tap("测试集团");
        assertEquals(Arrays.asList("张三", "研发部", "市场部"), rows());
        tap("研发部");
        // 王五 is below the user's level and not shown
        assertEquals(Arrays.asList("李四", "测试组"), rows());
        tap("李四");
        // Tapping a member opens its card, keyed by memberId.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeixinDetailsActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("m2", card.getStringExtra("memberId"));
    }
}
