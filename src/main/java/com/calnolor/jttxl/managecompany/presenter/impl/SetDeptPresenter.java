/*
 * Drives a department settings screen. The constructor takes the department passed in the
 * launching Intent under "dept" and shows its name, then shows the name of its parent as looked up
 * through WeixinService. openDeptSetting opens a selector with request code 16, and
 * onActivityResult swaps in the chosen parent. deleteDept checks the edited name and sends an
 * update request, while saveDept checks that the department is empty and sends a delete request.
 * DeptModel reports both requests to the two listener fields, which hide the loading view, show a
 * toast and, on success, finish with RESULT_OK.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.bean.SubDept;
import com.calnolor.jttxl.managecompany.model.IDeptModel;
import com.calnolor.jttxl.managecompany.model.impl.DeptModel;
import com.calnolor.jttxl.managecompany.presenter.ISetDeptPresenter;
import com.calnolor.jttxl.managecompany.view.ISetDeptView;
import com.calnolor.jttxl.managecompany.view.impl.DeptSelectorActivity;
import com.calnolor.jttxl.network.utils.ToastUtils;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.List;

public class SetDeptPresenter implements ISetDeptPresenter {

    private Activity activity;
    private ISetDeptView view;
    private IDeptModel model;

    /**
     * Parent the department will be saved under. It starts as the looked-up parent and is replaced
     * by a selector result, so it can differ from the stored parent.
     */
    private BaseContactBean parentDept;
    private BaseContactBean dept;

    private WeixinService weixinService;

    public SetDeptPresenter(ISetDeptView view, Activity activity) {
        this.activity = activity;
        this.view = view;
        DeptModel model = new DeptModel();
        // Instance field initialisers run before this constructor body, even though the listener
        // fields are declared below it, so non-null listeners are registered here.
        model.setDeleteListener(deleteListener);
        model.setUpdateListener(updateListener);
        this.model = model;

        dept = activity.getIntent().getParcelableExtra("dept");
        view.setDeptName(dept.getName());

        weixinService = new WeixinService();

        parentDept = weixinService.getParentDept(dept.getId());
        view.setSuperDeptName(parentDept.getName());
    }

    private void finishWithResult() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void openDeptSetting() {
        DeptSelectorActivity.start(activity, dept.getId(), 16);
    }

    @Override
    public void saveDept() {
        // Only type 0 departments are checked, and they are cast to ContactDeptBean; other types
        // go straight to the delete request. A positive count, or any entries under the
        // department's id, refuses the delete without a request.
        if (dept.getType() == 0) {
            if (((ContactDeptBean) dept).getCount() > 0) {
                view.showToast3("不能删除有员工的部门！");
                return;
            }
            List<BaseContactBean> list = weixinService.getDeptContacts(dept.getId());
            if (list != null && !list.isEmpty()) {
                view.showToast3("不能删除有下级部门的部门！");
                return;
            }
        }
        view.showLoading(null);
        // The delete request carries only the department id.
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        model.deleteDept(subDept);
    }

    @Override
    public void deleteDept() {
        // An empty name is rejected. An unchanged name under the same parent closes the screen
        // without a request, so no call is made for a no-op edit.
        String name = view.getDeptName();
        if (StringUtils.isEmpty(name)) {
            view.showToast3("请输入部门名称！");
            return;
        } else if (name.equals(dept.getName())
                && TextUtils.equals(parentDept.getId(), weixinService.getParentDept(dept.getId()).getId())) {
            // Finishing without setResult leaves the caller with the default cancelled result.
            activity.finish();
            return;
        }
        // The children of the chosen parent are scanned for the new name. For example, moving
        // "Sales" under a parent that already has a "Sales" child stops here with a toast and
        // sends no request.
        List<BaseContactBean> list = weixinService.getDeptContacts(parentDept.getId());
        if (list != null && !list.isEmpty()) {
            for (BaseContactBean contact : list) {
                if (contact != null && name.equals(contact.getName())) {
                    view.showToast3("部门已存在");
                    return;
                }
            }
        }
        view.showLoading(null);
        SubDept subDept = new SubDept();
        subDept.init();
        subDept.setPartId(dept.getId());
        // Id, chosen parent id and name go together, so a rename and a move are sent as one
        // update.
        subDept.setParentPartId(parentDept.getId());
        subDept.setPartName(name);
        model.updateDept(subDept);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 16 that carry data are used; a missing "dept" extra keeps
        // the previous parent.
        if (requestCode == 16
                && resultCode == Activity.RESULT_OK
                && data != null) {
            BaseContactBean contact = data.getParcelableExtra("dept");
            if (contact != null) {
                parentDept = contact;
                view.setSuperDeptName(contact.getName());
            }
        }
    }

    /**
     * On success, finishes with RESULT_OK. On failure, keeps the screen open and passes the
     * response and a fixed failure text to ToastUtils.
     */
    private final IBusinessListener deleteListener = new IBusinessListener() {

        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            view.showToast3("删除成功");
            finishWithResult();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.hideLoading();
            ToastUtils.showResponseMessage(view, response, "删除失败");
        }
    };

    /**
     * Same shape as deleteListener, for the update request.
     */
    private final IBusinessListener updateListener = new IBusinessListener() {

        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            view.showToast3("更新成功");
            finishWithResult();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.hideLoading();
            ToastUtils.showResponseMessage(view, response, "更新失败");
        }
    };
}
