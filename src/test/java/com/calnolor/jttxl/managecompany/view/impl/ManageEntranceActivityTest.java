package com.calnolor.jttxl.managecompany.view.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calnolor.jttxl.AppSession;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.importaddree.ImportAddressTest;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.ui.address.AddressFixture;
import com.calnolor.jttxl.ui.address.weixin.WeixinAddressActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Company administration: from the directory's manage button to a new member in the address book. */
@RunWith(RobolectricTestRunner.class)
public class ManageEntranceActivityTest {

    @Rule
    public AppSession session = AppSession.loggedIn();

    private ManageEntranceActivity manage;

    @Before
    public void setUp() {
        // the user administers the company: the address-book check hands out the flag
        session.server.store().find("members", "id", "m1001").put("internetManager", true);
        AddressFixture.sync(session, 1);
        WeixinAddressActivity directory = Robolectric.buildActivity(WeixinAddressActivity.class).setup().get();
        View button = directory.findViewById(R.id.btn_management2);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent intent = shadowOf(directory).getNextStartedActivity();
        manage = Robolectric.buildActivity(ManageEntranceActivity.class, intent).setup().get();
    }

    private List<String> rows() {
        return names((ListView) manage.findViewById(R.id.address_list));
    }

    private void open(String name) {
        ListView list = (ListView) manage.findViewById(R.id.address_list);
        int i = rows().indexOf(name);
        list.performItemClick(null, i, i);
    }

    private AddWorkerActivity addWorker(String name, String phone) {
        manage.findViewById(R.id.add_worker).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddWorkerActivity add = Robolectric.buildActivity(AddWorkerActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.user_name)).setText(name);
        ((EditText) add.findViewById(R.id.phone_num)).setText(phone);
        ((EditText) add.findViewById(R.id.job)).setText("专员");
        add.findViewById(R.id.save).performClick();
        return add;
    }

    @Test
    public void addsAMemberAndTheAddressBookBringsIt() {
        assertEquals(Arrays.asList("总经理办公室", "综合部", "技术部"), rows());
        open("综合部");
        assertEquals(Arrays.asList("周明", "吴芳"), rows());
        AddWorkerActivity add = addWorker("孙悦", "13800000007");
        assertEquals("综合部", ((TextView) add.findViewById(R.id.dept)).getText().toString());
        session.idleUntil(() -> "员工添加成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the add");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // back on the manage screen the address book is updated and the level reloaded
        shadowOf(manage).receiveResult(new Intent(manage, AddWorkerActivity.class), Activity.RESULT_OK, null);
        session.idleUntil(() -> rows().contains("孙悦"), 20000, "the new member in 综合部");
        assertEquals(Arrays.asList("周明", "吴芳", "孙悦"), rows());
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((BaseContactBean) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** the add-member form: the person from the phone's contacts, the department from the picker */
    @Test
    public void addsAPhoneContactToTheDepartmentChosenInThePicker() {
        ImportAddressTest.PhoneContacts phone = Robolectric.setupContentProvider(ImportAddressTest.PhoneContacts.class,
                ContactsContract.AUTHORITY);
        phone.add("孙悦", "138 0000 0007");
        manage.findViewById(R.id.add_worker).performClick();
        AddWorkerActivity add = Robolectric.buildActivity(AddWorkerActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();

        add.findViewById(R.id.dept).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        DeptSelectorActivity selector = Robolectric.buildActivity(DeptSelectorActivity.class, pick).setup().get();
        ListView depts = (ListView) selector.findViewById(R.id.dept_list);
        assertEquals(Arrays.asList("总经理办公室", "综合部", "技术部"), names(depts));
        depts.getAdapter().getView(2, null, depts).findViewById(R.id.open).performClick();
        assertEquals("研发一组", names(depts).get(0));
        depts.getAdapter().getView(0, null, depts).findViewById(R.id.radio).performClick();
        shadowOf(add).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        assertEquals("研发一组", ((TextView) add.findViewById(R.id.dept)).getText().toString());

        add.findViewById(R.id.corp_contacts).performClick();
        Intent local = shadowOf(add).getNextStartedActivityForResult().intent;
        LocalContactActivity contacts = Robolectric.buildActivity(LocalContactActivity.class, local).setup().get();
        ListView list = (ListView) contacts.findViewById(R.id.contact_list);
        // a letter row, then the contact
        session.idleUntil(() -> list.getAdapter().getCount() == 2, 10000, "the phone's contacts");
        list.performItemClick(null, 1, 1);
        shadowOf(add).receiveResult(local, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("孙悦", ((EditText) add.findViewById(R.id.user_name)).getText().toString());
        assertEquals("13800000007", ((EditText) add.findViewById(R.id.phone_num)).getText().toString());

        ((EditText) add.findViewById(R.id.job)).setText("专员");
        add.findViewById(R.id.save).performClick();
        session.idleUntil(() -> "员工添加成功".equals(ShadowToast.getTextOfLatestToast()), 10000, "the add");
        assertEquals("d131", session.server.store().find("members", "telNum", "13800000007").getString("orgNum"));
    }

    @Test
    public void theFormAndTheServerRefuseBadMembers() {
        open("综合部");
        addWorker("", "13800000007");
        assertEquals("请输入员工姓名!", ShadowToast.getTextOfLatestToast());
        addWorker("孙悦", "12345");
        assertEquals("请输入正确的手机号码!", ShadowToast.getTextOfLatestToast());
        assertFalse(session.server.calls().toString().contains("2604"));
        AddWorkerActivity add = addWorker("周明", "13800000002");
        session.idleUntil(() -> "该号码已是企业成员".equals(ShadowToast.getTextOfLatestToast()), 10000, "the refusal");
        assertTrue(shadowOf(add).getResultIntent() == null && shadowOf(add).getResultCode() != Activity.RESULT_OK);
    }

    @Test
    public void theCompanyItselfCannotBeChanged() {
        manage.findViewById(R.id.set_dept).performClick();
        assertEquals("不能修改企业！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsADepartmentButNotTwiceTheSameName() {
        manage.findViewById(R.id.add_sub_dept).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivityForResult().intent;
        AddSubDeptActivity add = Robolectric.buildActivity(AddSubDeptActivity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.dept_name)).setText("综合部");
        add.findViewById(R.id.ll_upadte_tv).performClick();
        assertEquals("部门已存在", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.dept_name)).setText("市场部");
        add.findViewById(R.id.ll_upadte_tv).performClick();
        session.idleUntil(() -> add.isFinishing(), 10000, "the new department (2601)");
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(manage).receiveResult(intent, Activity.RESULT_OK, null);
        session.idleUntil(() -> rows().contains("市场部"), 20000, "the new department in the list");
    }

    @Test
    public void aDepartmentWithMembersIsNotDeleted() {
        open("综合部");
        manage.findViewById(R.id.set_dept).performClick();
        Intent intent = shadowOf(manage).getNextStartedActivityForResult().intent;
        SetDeptActivity set = Robolectric.buildActivity(SetDeptActivity.class, intent).setup().get();
        set.findViewById(R.id.delete).performClick();
        assertEquals("不能删除有员工的部门！", ShadowToast.getTextOfLatestToast());
        assertFalse(session.server.calls().toString().contains("2603"));
    }

    /** the name is kept, only the parent changes */
    @Test
    public void movesADepartmentUnderTheParentChosenInThePicker() {
        open("综合部");
        manage.findViewById(R.id.set_dept).performClick();
        SetDeptActivity set = Robolectric.buildActivity(SetDeptActivity.class,
                shadowOf(manage).getNextStartedActivityForResult().intent).setup().get();
        set.findViewById(R.id.dept_super_name).performClick();
        Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
        DeptSelectorActivity selector = Robolectric.buildActivity(DeptSelectorActivity.class, pick).setup().get();
        // the picker opens at the department itself; back goes up to the company's level
        selector.findViewById(R.id.a_topbar_left_btn).performClick();
        ListView depts = (ListView) selector.findViewById(R.id.dept_list);
        assertEquals("技术部", names(depts).get(2));
        depts.getAdapter().getView(2, null, depts).findViewById(R.id.radio).performClick();
        shadowOf(set).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        set.findViewById(R.id.ll_upadte_tv).performClick();
        session.idleUntil(() -> set.isFinishing(), 10000, "the move (2602)");
        assertEquals("d130", session.server.store().find("departments", "id", "d120").getString("orgNum"));
    }
}
