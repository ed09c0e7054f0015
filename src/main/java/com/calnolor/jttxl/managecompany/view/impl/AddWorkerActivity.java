/*
 * Worker form in add mode. ManageWorkerActivity supplies the form and createPresenter supplies an
 * AddWorkerPresenter. Clicks are routed either to submitting or to importing a local contact, and
 * a saved worker marks the result OK.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IAddWorkerPresenter;
import com.calnolor.jttxl.managecompany.presenter.IManageWorkerPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.AddWorkerPresenter;
import com.calnolor.jttxl.managecompany.view.IAddWorkerView;

public class AddWorkerActivity extends ManageWorkerActivity implements IAddWorkerView {
    @Override
    public void onWorkerSaved() {
        // Sets RESULT_OK for the launcher without finishing the activity.
        setResult(RESULT_OK);
    }

    @Override
    protected void onClick(int id) {
        // The cast relies on presenter being the AddWorkerPresenter returned by createPresenter.
        IAddWorkerPresenter presenter = (IAddWorkerPresenter) this.presenter;
        switch (id) {
            case R.id.ll_upadte_tv:
                // The top-bar button submits with flag 0 and the save button with flag 1.
                presenter.submitWorker((byte) 0);
                break;
            case R.id.corp_contacts:
                presenter.openLocalContact();
                break;
            case R.id.save:
                presenter.submitWorker((byte) 1);
        }
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new AddWorkerPresenter(this, this);
    }

    /**
     * 启动添加员工界面
     *
     * @param context   上下文，用于启动添加员工界面
     * @param dept      所属部门
     * @param requestCode 请求码，用于返回数据
     */
    public static void start(Context context, BaseContactBean dept,
                             int requestCode) {
        Intent intent = new Intent(context, AddWorkerActivity.class);
        // The context must be an Activity for the cast below; the department goes under the
        // "worker" extra.
        intent.putExtra("worker", dept);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
