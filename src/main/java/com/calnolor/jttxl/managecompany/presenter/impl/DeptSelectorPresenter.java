/*
 * Lets the user browse down a department tree and return one department. deptStack holds the
 * breadcrumb from a "通讯录" label down to the current department. pushDept shows the current
 * department's children, refreshDepts steps back, navigateTo jumps to a breadcrumb item, and
 * confirmSelection returns the pick as the "dept" extra with RESULT_OK. bindNavigation must run
 * before any push, since pushDept writes to navigationView.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.presenter.IDeptSelectorPresenter;
import com.calnolor.jttxl.managecompany.view.IDeptSelectorView;
import com.calnolor.jttxl.ui.address.weixin.adpter.AddressNavigationView;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 部门选择器的控制器实现
 *
 */
public class DeptSelectorPresenter implements IDeptSelectorPresenter {

    private Activity activity;
    private IDeptSelectorView view;
    private Stack<BaseContactBean> deptStack;
    private AddressNavigationView navigationView;
    private WeixinService service;
    private BaseContactBean rootDept;

    public DeptSelectorPresenter(Activity activity, IDeptSelectorView view) {
        this.activity = activity;
        this.view = view;
        service = new WeixinService();
        deptStack = new Stack<>();
    }

    public void bindNavigation(AddressNavigationView navigation) {
        navigationView = navigation;
        navigation.setOnItemClickListener(new AddressNavigationView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                navigateTo(position);
            }
        });

        String deptId = activity.getIntent().getStringExtra("dept");
        List<BaseContactBean> parents = service.getDeptPath(deptId);
        // The path must be non-empty. The label entry shares the first path element's id, and
        // rootDept ends up as that first element, which is shown alone when only the label
        // remains. For example, path [A, B] gives stack [label, A, B], and B is then re-pushed to
        // load its children.
        BaseContactBean dept = parents.get(0);

        rootDept = new ContactDeptBean();
        rootDept.setId(dept.getId());
        rootDept.setName("通讯录");
        parents.add(0, rootDept);

        rootDept = dept;

        deptStack.addAll(parents);

        if (deptStack != null && !deptStack.isEmpty()) {
            pushDept(deptStack.pop());
        }
    }

    @Override
    public void confirmSelection(BaseContactBean dept) {
        Intent data = new Intent();
        data.putExtra("dept", dept);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public void pushDept(BaseContactBean dept) {
        deptStack.add(dept);
        navigationView.setContactNotes(deptStack);

        List<BaseContactBean> list = null;
        if (deptStack.size() > 1) {
            list = service.getDeptContacts(dept.getId());
        } else {
            list = new ArrayList<>();
            list.add(rootDept);
        }
        view.showContacts(list);
    }

    @Override
    public void refreshDepts() {
        // Acts as back: it drops the current level and re-pushes the parent to reload it. For
        // example, [label, A] becomes [label] showing only A, and [label] closes the screen.
        if (!deptStack.isEmpty()) deptStack.pop();
        if (deptStack.isEmpty()) {
            activity.finish();
        } else {
            BaseContactBean dept = deptStack.pop();
            pushDept(dept);
        }
    }

    public void navigateTo(int position) {
        // Clicking the current (last) item does nothing. With [label, A, B], position 1 pops B and
        // A, then re-pushes A to show its children.
        if (deptStack.isEmpty() || position + 1 >= deptStack.size()) return;
        BaseContactBean dept = null;
        while (deptStack.size() > position) dept = deptStack.pop();
        pushDept(dept);
    }

    @Override
    public void openDept(BaseContactBean dept) {
        pushDept(dept);
    }
}
