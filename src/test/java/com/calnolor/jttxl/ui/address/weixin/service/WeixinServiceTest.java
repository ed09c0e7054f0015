package com.calnolor.jttxl.ui.address.weixin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.VWeChatApplication;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The address-book queries over the per-user database, filled the way the sync fills it. */
@RunWith(RobolectricTestRunner.class)
public class WeixinServiceTest {

    private WeixinService service;

    @Before
    public void setUp() {
        AddressFixture.login(false, true);
        AddressFixture.fillCorp1();
        AddressFixture.fillCorp2();
        service = new WeixinService(VWeChatApplication.getAppContext());
    }

    private static List<String> names(List<WeixinInfo> list) {
        List<String> names = new ArrayList<String>();
        for (WeixinInfo info : list) {
            // Type 8 rows are section headers. They are written as "#" plus orgNum so headers and
            // members can be told apart in one list.
            names.add(info.getType() == 8 ? "#" + info.getOrgNum() : info.getMemberName());
        }
        return names;
    }

    @Test
    public void browsesOneLevelMembersFirstAndHidesLowerGrades() {
        assertEquals(Arrays.asList("测试集团", "兄弟公司"), names(service.getRootEnterprises(null)));
        // the viewer (m1) has grade 3: 王五 (grade 1) and 钱七 (-1) stay hidden
        assertEquals(Arrays.asList("李四", "测试组"), names(service.getOrgMembers("d2", null)));
        assertEquals(Arrays.asList("张三", "研发部", "市场部"), names(service.getOrgMembers("d1", null)));
        // the company lowers the threshold by 2: grade 1 now shows, -1 never does
        SPUtils.put(VWeChatApplication.getAppContext(), AddressFixture.CORP + "weixinservicegradleforfor", "2");
        assertEquals(Arrays.asList("李四", "王五", "测试组"), names(service.getOrgMembers("d2", null)));
        // d3 stays empty even at the lowered threshold.
        assertTrue(service.getOrgMembers("d3", null).isEmpty());
    }

    @Test
    public void searchGroupsByCompanyAndRespectsRangeAndGrade() {
        // Range 1 searches every company, with a "#<company>-人员" header before each company's
        // matches.
        List<String> all = names(service.getContacts("李四", 0, 1, null));
        assertEquals(Arrays.asList("#测试集团-人员", "李四", "#兄弟公司-人员", "李四海"), all);
        // range 2 = the current company only, without a member header
        assertEquals(Arrays.asList("李四"), names(service.getContacts("李四", 0, 2, null)));
        // departments match by name; short numbers, spell and duty match members
        assertEquals(Arrays.asList("#测试集团-部门", "研发部"), names(service.getContacts("研发部", 0, 2, null)));
        assertEquals(Arrays.asList("赵六"), names(service.getContacts("6004", 0, 2, null)));
        assertEquals(Arrays.asList("李四"), names(service.getContacts("研发经理", 0, 2, null)));
        // lower grades are not found either
        assertTrue(service.getContacts("王五", 0, 2, null).isEmpty());
        assertTrue(service.getContacts("钱七", 0, 2, null).isEmpty());
    }

    @Test
    public void walksTheOrganisationTree() {
        List<String> path = new ArrayList<String>();
        for (BaseContactBean bean : service.getDeptPath("d4")) {
            path.add(bean.getName());
        }
        assertEquals(Arrays.asList("测试集团", "研发部", "测试组"), path);
        assertEquals(Arrays.asList("d2", "d4"), service.getDescendantIds("d2"));
        // This is the current company's root, d1, not the other company's.
        assertEquals("d1", service.getRootEnterpriseId());
        // Counts ignore grade and include sub-departments. d2's 3 are 李四 and the hidden 王五, plus
        // d4's 赵六. d1's 5 is every member of the company.
        Map<String, Integer> persons = service.countOrgPersons(AddressFixture.CORP);
        assertEquals(Integer.valueOf(5), persons.get("d1"));
        assertEquals(Integer.valueOf(3), persons.get("d2"));
        assertEquals("研发部", service.getParentDept("d4").getName());
        // 5 members in the current company; the address tab counts every company
        assertEquals(5, service.countMembers(null));
    }

    @Test
    public void findsMembersByPhoneAndId() {
        assertEquals("m2", service.getMemberIdByTel("13800000002"));
        // An unknown number gives an empty string, not null.
        assertEquals("", service.getMemberIdByTel("10000000000"));
        WeixinInfo card = service.getMemberDetailWithPart("m4", null);
        assertEquals("赵六", card.getMemberName());
        assertEquals("测试组", card.getPartName());
        assertEquals("6004", card.getShortNum());
        assertEquals("5", card.getReserveField9());
        // An unknown member id gives null.
        assertNull(service.getMemberDetailWithPart("nobody", null));
        assertEquals("李四", service.getMemberName("m2", null));
        // the avatar is written only when it changes
        assertTrue(service.updateAvatar("m2", "http://127.0.0.1/a.png", null));
        assertFalse(service.updateAvatar("m2", "http://127.0.0.1/a.png", null));
        assertEquals("http://127.0.0.1/a.png", service.getAvatarById("m2"));
    }

    @Test
    public void syncReplacesOneCompanyAndRollsBackABadPage() {
        // a new page for c1 replaces all of c1's rows, c2 stays
        service.insertMembers(AddressFixture.NO_PROGRESS, Arrays.asList(
                AddressFixture.member("m1", "d1", "测试集团", AddressFixture.USER, "张三", "6001", "zhangsan", "总经理", 1, "3", "c1"),
                AddressFixture.member("m9", "d3", "市场部", "13800000009", "孙九", "6009", "sunjiu", "销售", 2, "3", "c1")), "c1");
        // m2 was not in the new page, so it is gone: a page replaces the company's rows rather
        // than merging with them. c2's n2 is untouched.
        assertEquals("", service.getMemberIdByTel("13800000002"));
        assertEquals("m9", service.getMemberIdByTel("13800000009"));
        assertEquals("n2", service.getMemberIdByTel("13900000002"));
        // a broken row fails the page (512) and leaves the rows as they were
        AddressFixture.Progress progress = new AddressFixture.Progress();
        // A row that is not a valid value list fails the page with 512. Progress still moves
        // forward one step, and m9 survives because the page is rolled back.
        service.insertMembers(progress, Arrays.asList("'broken'"), "c1");
        assertEquals(Arrays.asList(512), progress.failures);
        assertEquals(1, progress.forward);
        assertEquals("m9", service.getMemberIdByTel("13800000009"));
    }

    @Test
    public void removingTheUsersOwnEntryDropsTheCompany() {
        // Deleting another member removes only that member's row.
        service.deleteMember("m2", "c1");
        assertEquals("", service.getMemberIdByTel("13800000002"));
        assertEquals("m4", service.getMemberIdByTel("13800000004"));
        // the user's own member id in c2: c2 leaves the company list and the database
        service.deleteMember("n1", "c2");
        // The company list drops to one entry and c2's members leave the database.
        assertEquals(1, LoginUtil.loadEnterpriseList(null).size());
        assertEquals("", service.getMemberIdByTel("13900000002"));
        assertEquals(Arrays.asList("测试集团"), names(service.getRootEnterprises(null)));
    }

    @Test
    public void departmentsShowTheirHeadCount() {
        // FIELD2: the company's departments carry personNum
        VWeChatApplication.getAppContext().getSharedPreferences("SQLITE_NEW_FIELD", Context.MODE_PRIVATE)
                .edit().putBoolean("FIELD2", true).commit();
        service.insertEnterprises(AddressFixture.NO_PROGRESS,
                Arrays.asList("'d9','d1','工程部','工程部','0','" + AddressFixture.CORP + "',3,12"), "");
        List<WeixinInfo> level = service.getOrgMembers("d1", null);
        // d1's level was 张三, 研发部, 市场部, so 工程部 comes fourth (index 3). Page 1 of the departments
        // holds no members, so there it is at index 2.
        assertEquals("工程部", level.get(3).getMemberName());
        assertEquals("12", level.get(3).getPersonNum());
        assertEquals("12", service.getDeptsPage("d1", 1, null).get(2).getPersonNum());
    }
}
