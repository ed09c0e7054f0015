/*
 * Adds a child department under a chosen parent. The constructor takes the parent from the
 * launching intent's "dept" extra and shows its name. selectParentDept opens the department
 * selector with request 16, and onActivityResult swaps in the parent it returns. submitSubDept
 * checks the name against the parent's existing children before calling DeptModel, whose add
 * result reaches the listener; on success the listener closes the screen with RESULT_OK.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.SubDept;
import com.calnolor.jttxl.managecompany.model.IDeptModel;
import com.calnolor.jttxl.managecompany.model.impl.DeptModel;
import com.calnolor.jttxl.managecompany.presenter.IAddSubDeptPresenter;
import com.calnolor.jttxl.managecompany.view.IAddSubDeptView;
import com.calnolor.jttxl.managecompany.view.impl.DeptSelectorActivity;
import com.calnolor.jttxl.network.utils.ToastUtils;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.List;

public class AddSubDeptPresenter implements IAddSubDeptPresenter {
    private Activity activity;
    private IAddSubDeptView view;
    private IDeptModel model;
    /**
     * Parent the new department is created under; it is replaced whenever the selector returns
     * one.
     */
    private BaseContactBean parentDept;

    /**
     * Registered on the model in the constructor. Success reports RESULT_OK to the caller and
     * closes the screen; failure keeps the form open.
     */
    private IBusinessListener listener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            view.showToast3("子部门添加成功");
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.hideLoading();
            ToastUtils.showResponseMessage(view, response, "子部门添加失败");
        }
    };

    public AddSubDeptPresenter(Activity activity, IAddSubDeptView view) {
        this.activity = activity;
        this.view = view;
        DeptModel model = new DeptModel();
        model.setAddListener(listener);
        this.model = model;

        // The launching intent must carry a "dept" parcelable, since its name is read at once.
        BaseContactBean dept = activity.getIntent().getParcelableExtra("dept");
        parentDept = dept;
        view.setSuperDeptName(dept.getName());
    }

    @Override
    public void selectParentDept() {
        DeptSelectorActivity.start(activity, parentDept.getId(), 16);
    }

    @Override
    public void submitSubDept() {
        String deptName = view.getDeptName();
        if (StringUtils.isEmpty(deptName)) {
            view.showToast3("请输入部门名称！");
            return;
        }
        WeixinService contactService = new WeixinService();
        // The duplicate check uses String.equals against each existing child name, so it is exact
        // and case-sensitive: with children "Sales" and "HR", "HR" is rejected but "hr" is
        // accepted. Null entries are skipped, and a null or empty list passes.
        List<BaseContactBean> list = contactService.getDeptContacts(parentDept.getId());
        if (list != null && !list.isEmpty()) {
            for (BaseContactBean dept : list) {
                if (dept == null) continue;
                if (deptName.equals(dept.getName())) {
                    view.showToast3("部门已存在");
                    return;
                }
            }
        }

        SubDept dept = new SubDept();
        dept.init();
        dept.setParentPartId(parentDept.getId());
        dept.setPartName(deptName);

        view.showLoading("");
        model.addDept(dept);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 16 from selectParentDept is handled; a cancelled pick or a missing extra
        // leaves the current parent in place.
        if (requestCode == 16) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                BaseContactBean dept = data.getParcelableExtra("dept");
                if (dept != null) {
                    parentDept = dept;
                    view.setSuperDeptName(dept.getName());
                }
            }
        }
    }
}
