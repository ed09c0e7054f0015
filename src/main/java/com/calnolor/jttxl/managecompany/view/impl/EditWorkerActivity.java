/*
 * Worker form in edit mode. It reuses ManageWorkerActivity with an EditWorkerPresenter, retitles
 * the screen and relabels the save button as delete. It also hides contact import and locks the
 * phone field.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IEditWokerPresenter;
import com.calnolor.jttxl.managecompany.presenter.IManageWorkerPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.EditWorkerPresenter;
import com.calnolor.jttxl.managecompany.view.IEditWorkerView;

/**
 * 编辑雇员界面
 */
public class EditWorkerActivity extends ManageWorkerActivity implements IEditWorkerView {


    @Override
    protected void initViews() {
        // Runs the parent setup first, then adjusts the shared form for editing.
        super.initViews();
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.edit_worker);
        ((TextView) findViewById(R.id.save)).setText(R.string.delete_worker);
        findViewById(R.id.corp_contacts).setVisibility(View.INVISIBLE);
        // Without focus the phone field cannot be typed into, so the number cannot be changed
        // here.
        phoneNumEdit.setFocusable(false);
    }

    @Override
    protected void onClick(int id) {
        // The cast relies on createPresenter returning an EditWorkerPresenter.
        IEditWokerPresenter presenter = (IEditWokerPresenter) this.presenter;
        switch (id){
            case R.id.ll_upadte_tv:
                presenter.chooseDept();
                break;
            // The save button, now labelled delete_worker, calls submitEdit; the top-bar button
            // calls chooseDept.
            case R.id.save:
                presenter.submitEdit();
                break;
        }
    }

    @Override
    protected IManageWorkerPresenter createPresenter() {
        return new EditWorkerPresenter(this, this);
    }

    /**
     * 启动编辑雇员界面
     *
     * @param context       上下文
     * @param worker        雇员
     * @param requestCode 请求码，用于返回数据
     */
    public static void start(Context context, BaseContactBean worker,
                              int requestCode) {
        Intent intent = new Intent(context, EditWorkerActivity.class);
        // The context must be an Activity for the cast; the worker goes under the "worker" extra.
        intent.putExtra("worker", worker);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
