/*
 * Adds a new worker to a department, reusing the inherited view, activity, model and department
 * from ManageWorkerPresenter. The constructor seeds department from the intent's "worker" extra.
 * openLocalContact and onActivityResult fill the form, and submitWorker validates it and sends an
 * AddWorkerBean through WorkerModel, whose reply returns to the listener.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.AddWorkerBean;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactDeptBean;
import com.calnolor.jttxl.managecompany.bean.InviterWorker;
import com.calnolor.jttxl.managecompany.model.impl.WorkerModel;
import com.calnolor.jttxl.managecompany.presenter.IAddWorkerPresenter;
import com.calnolor.jttxl.managecompany.utils.ValidateEmptyException;
import com.calnolor.jttxl.managecompany.utils.ValidateUtils;
import com.calnolor.jttxl.managecompany.view.IAddWorkerView;
import com.calnolor.jttxl.managecompany.view.impl.LocalContactActivity;
import com.calnolor.jttxl.network.utils.ToastUtils;
import com.calnolor.jttxl.util.UIHelper;

/**
 * 添加员工的业务逻辑实现
 *
 */
public class AddWorkerPresenter extends ManageWorkerPresenter implements IAddWorkerPresenter {

    /**
     * Member type of the latest submit, kept so the success listener knows whether to clear input.
     */
    private byte memberType;

    public AddWorkerPresenter(IAddWorkerView view, Activity activity) {
        super(view, activity);

        Intent intent = activity.getIntent();
        // The "worker" extra holds a ContactDeptBean that becomes the starting department; it must
        // be present, because its name is shown at once.
        ContactDeptBean dept = intent.getParcelableExtra("worker");
        view.setNote(dept.getName());
        department = dept;

        ((WorkerModel) model).setAddListener(listener);
    }


    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * constructor registers it. On success the form is reset, and for member type 0 the input is
     * also cleared.
     */
    private final IBusinessListener listener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            view.showToast3("员工添加成功");
            clearForm();
            ((IAddWorkerView) view).onWorkerSaved();
            if (memberType == 0) view.clearInput();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            view.hideLoading();
            ToastUtils.showResponseMessage(view, response, "员工添加失败");
        }
    };

    /**
     * Resets the department through the inherited pickDept and blanks phone and email; the name is
     * not touched here.
     */
    public void clearForm() {
        pickDept();
        view.setPhone("");
        view.setEmail("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled: request 1 supplies a department, and request 17 is
        // the contact chosen after openLocalContact, which fills phone and name.
        if (resultCode == Activity.RESULT_OK) switch (requestCode) {
            case 1:
                BaseContactBean dept = data.getParcelableExtra("dept");
                if (dept != null) {
                    department = dept;
                    view.setNote(dept.getName());
                }
                break;
            case 17:
                InviterWorker worker = data.getParcelableExtra("key_selected");
                if (worker != null) {
                    view.setPhone(worker.getInviterTelNum());
                    view.setName(worker.getInviterName());
                }
                break;
        }
    }

    @Override
    public void openLocalContact() {
        Intent intent = new Intent(activity, LocalContactActivity.class);
        activity.startActivityForResult(intent, 17);
    }

    @Override
    public void submitWorker(byte memberType) {
        this.memberType = memberType;
        String name = view.getName();
        String phone = view.getPhone();
        // Checks run in order, and a failure caught as ValidateEmptyException shows its message
        // and stops before any request; for example, a filled name with an empty phone shows the
        // phone prompt.
        try {
            ValidateUtils.requireNotEmpty(name, "请输入员工姓名!");
            ValidateUtils.requireNotEmpty(phone, "请输入员工手机号码!");
            ValidateUtils.requireTrue(UIHelper.isValidPhoneNumber(phone), "请输入正确的手机号码!");
        } catch (ValidateEmptyException ex) {
            view.showToast3(ex.getMessage());
            return;
        }

        AddWorkerBean worker = new AddWorkerBean();
        worker.init();
        worker.setPartId(department.getId());
        // The email field's text is stored as memberDuty.
        worker.setMemberDuty(view.getEmail());
        worker.setMemberName(view.getName());
        worker.setMemberTel(view.getPhone());

        view.showLoading("");
        model.addWorker(worker);
    }

}
