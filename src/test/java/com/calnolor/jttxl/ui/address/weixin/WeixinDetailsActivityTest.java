package com.calnolor.jttxl.ui.address.weixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.model.RoleAuthModel;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The member card, opened as a contact row opens it (memberId, orgName ""). */
@RunWith(RobolectricTestRunner.class)
public class WeixinDetailsActivityTest {

    @Before
    public void setUp() {
        AddressFixture.login(false, true);
        AddressFixture.fillCorp1();
        AddressFixture.fillCorp2();
    }

    private static WeixinDetailsActivity open(String memberId) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WeixinDetailsActivity.class);
        intent.putExtra("memberId", memberId);
        intent.putExtra("orgName", "");
        return Robolectric.buildActivity(WeixinDetailsActivity.class, intent).setup().get();
    }

    private static String text(WeixinDetailsActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static boolean shown(WeixinDetailsActivity card, int id) {
        return card.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsTheMemberAndSavesToPhoneContacts() {
        WeixinDetailsActivity card = open("m2");
        assertEquals("个人信息", text(card, R.id.detail_title));
        assertEquals("李四", text(card, R.id.detail_name));
        assertEquals("研发部", text(card, R.id.detail_deptname));
        assertEquals("研发经理", text(card, R.id.detail_zhiwu));
        assertEquals("13800000002", text(card, R.id.detail_phone));
        assertEquals("6002", text(card, R.id.detail_short_num));
        assertEquals(View.VISIBLE, card.sendMessageLayout.getVisibility());
        assertTrue(shown(card, R.id.operation_bar));

        card.findViewById(R.id.changhao_phone).performClick();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        card.popupLayout.findViewById(R.id.ll_function_2).performClick();
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("李四", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("6002", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
    }

    @Test
    public void ownCardAndOtherCompaniesLimitTheActions() {
        WeixinDetailsActivity own = open("m1");
        assertEquals("张三", text(own, R.id.detail_name));
        assertEquals(View.GONE, own.sendMessageLayout.getVisibility());
        // a member of the user's other company: no chat, no card, no operation bar
        WeixinDetailsActivity other = open("n2");
        assertEquals("李四海", text(other, R.id.detail_name));
        assertEquals(View.GONE, other.sendMessageLayout.getVisibility());
        assertEquals(View.GONE, other.sendCarteLayout.getVisibility());
        assertFalse(shown(other, R.id.operation_bar));
    }

    @Test
    public void aMemberAboveTheUsersLevelShowsOnlyTheShortNumber() {
        // 赵六 may be seen in full from level 2 up; the user is level 0 after the role refresh
        new WeixinService().insertMembers(AddressFixture.NO_PROGRESS, Arrays.asList(
                AddressFixture.member("m1", "d1", "测试集团", AddressFixture.USER, "张三", "6001", "zhangsan", "总经理", 1, "3", "c1"),
                AddressFixture.member("m4", "d4", "测试组", "13800000004", "赵六", "6004", "zhaoliu", "测试", 1, "5", "c1", 0, 2)), "c1");
        RoleAuthModel.getInstance().refreshCache();
        WeixinDetailsActivity card = open("m4");
        assertEquals(View.GONE, card.phoneLayout.getVisibility());
        card.popupLayout.findViewById(R.id.ll_function_2).performClick();
        Intent insert = shadowOf(card).getNextStartedActivity();
        assertNull(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("6004", insert.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
    }

    @Test
    public void aMemberRankedAboveTheUserShowsNoNumbers() {
        // 赵六 has role level 1 above the user's 0 and needs level 2 to be seen: no number at all
        new WeixinService().insertMembers(AddressFixture.NO_PROGRESS, Arrays.asList(
                AddressFixture.member("m1", "d1", "测试集团", AddressFixture.USER, "张三", "6001", "zhangsan", "总经理", 1, "3", "c1"),
                AddressFixture.member("m4", "d4", "测试组", "13800000004", "赵六", "6004", "zhaoliu", "测试", 1, "5", "c1", 1, 2)), "c1");
        RoleAuthModel.getInstance().refreshCache();
        WeixinDetailsActivity card = open("m4");
        assertEquals(View.GONE, card.phoneLayout.getVisibility());
        assertEquals(View.GONE, card.shortNumLayout.getVisibility());
    }

    @Test
    public void anUnknownMemberClosesTheCard() {
        // finishing in onCreate: Android goes on to onDestroy without showing the page
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WeixinDetailsActivity.class);
        intent.putExtra("memberId", "gone");
        assertTrue(Robolectric.buildActivity(WeixinDetailsActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void aFailedAddLeavesTheMemberOutOfTheFavourites() {
        // no server answers here: the add request (5007) fails
        WeixinDetailsActivity card = open("m2");
        card.collectIcon.performClick();
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            AddressFixture.settle();
        }
        assertEquals("服务器响应异常", ShadowToast.getTextOfLatestToast());
        assertFalse(VWeChatApplication.getInstance().getCollectCache().containsGeneralContact("m2"));
    }
}
