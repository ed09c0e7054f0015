package com.calnolor.jttxl.ui.address.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.calnolor.jttxl.ui.address.weixin.model.ManagerMemberInfo;
import com.calnolor.jttxl.ui.other.HorizontalListView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The group-customer picker of the flow-card gift, as the React Native module opens it (request 126). */
@RunWith(RobolectricTestRunner.class)
public class ManageAddressSelectActivityTest {

    /**
     * The server behind this session answers the FLOWCARD requests the picker sends.
     */
    @Rule
    public AppSession session = AppSession.loggedIn();

    private ManageAddressSelectActivity picker;
    private ListView list;

    @Before
    public void setUp() {
        // Opened with no extras, as the module opens it.
        picker = Robolectric.buildActivity(ManageAddressSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageAddressSelectActivity.class)).setup().get();
        list = (ListView) picker.findViewById(R.id.lv_list);
        // The customer list arrives asynchronously; waits until it shows the one customer.
        session.idleUntil(() -> rows().equals(Arrays.asList("皖北物流集团")), 10000, "the customers (FLOWCARD18)");
    }

    private List<String> rows() {
        List<String> names = new ArrayList<String>();
        // The adapter stays null until the first answer arrives, so it is checked on every pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((WeixinInfo) list.getAdapter().getItem(i)).getMemberName());
        }
        return names;
    }

    private void tap(String name) {
        // Lays out the children first, so getChildAt(i) returns the row being tapped.
        shadowOf(list).populateItems();
        int i = rows().indexOf(name);
        list.performItemClick(list.getChildAt(i), i, i);
    }

    @Test
    public void picksAMemberOfACustomerForTheGift() {
        tap("皖北物流集团");
        // Tapping a customer loads its level with another request.
        session.idleUntil(() -> rows().contains("钱进"), 10000, "the customer's level (FLOWCARD19)");
        assertEquals(Arrays.asList("钱进", "孙立", "周全", "运营部"), rows());
        tap("钱进");
        picker.findViewById(R.id.btn_submit).performClick();
        session.idleUntil(() -> picker.isFinishing(), 10000, "the gift (FLOWCARD23)");
        // 1234 is the result code the module expects for the gift.
        assertEquals(1234, shadowOf(picker).getResultCode());
        Map<?, ?> data = (Map<?, ?>) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        // A successful gift returns a saveToken.
        assertNotNull(data.get("saveToken"));
    }

    @Test
    public void theGiftRulesHold() {
        tap("皖北物流集团");
        session.idleUntil(() -> rows().contains("钱进"), 10000, "the customer's level");
        // 孙立 is refused, and the toast states the rule.
        tap("孙立");
        assertEquals("非安徽移动用户，无法赠送", ShadowToast.getTextOfLatestToast());
        tap("钱进");
        tap("周全");
        // Once 钱进 is chosen, a member of a different role cannot be added.
        assertEquals("不能选择不同的角色成员", ShadowToast.getTextOfLatestToast());
        tap("运营部");
        // A department opens with its own request, so this waits again.
        session.idleUntil(() -> rows().contains("吴用"), 10000, "the department");
        tap("吴用");
        // This customer has already had its gift this month.
        assertEquals("一个客户每月只能赠送一次！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMemberTakenOffTheStripIsNotGiven() {
        tap("皖北物流集团");
        session.idleUntil(() -> rows().contains("钱进"), 10000, "the customer's level");
        tap("钱进");
        // tapping the chosen avatar in the strip takes 钱进 off again
        HorizontalListView strip = (HorizontalListView) picker.findViewById(R.id.listviews);
        // Builds the strip's first view directly; its avatar belongs to 钱进, the only member
        // chosen.
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.image_person).performClick();
        // Clears earlier toasts, so the null check below covers only the tap on 周全.
        ShadowToast.reset();
        tap("周全");
        // With 钱进 removed, the role rule no longer blocks 周全.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.btn_submit).performClick();
        session.idleUntil(() -> picker.isFinishing(), 10000, "the gift (FLOWCARD23)");
        Map<?, ?> data = (Map<?, ?>) shadowOf(picker).getResultIntent().getSerializableExtra("data");
        List<?> members = (List<?>) data.get("memberList");
        // Only 周全 is sent; the removed member is not.
        assertEquals(1, members.size());
        assertEquals("周全", ((ManagerMemberInfo) members.get(0)).getMemerName());
    }
}
