/*
 * Screen for creating a sub-department under a parent passed in the launch intent. It sets up the
 * dept_setting layout for adding, then hands the work to AddSubDeptPresenter. The finish button
 * triggers submitSubDept, and tapping the parent name triggers selectParentDept. Results returned
 * to this activity are forwarded to the presenter. The presenter reads the typed name through
 * getDeptName and shows the parent through setSuperDeptName.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.presenter.IAddSubDeptPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.AddSubDeptPresenter;
import com.calnolor.jttxl.managecompany.view.IAddSubDeptView;
import com.calnolor.jttxl.ui.BaseActivity;

public class AddSubDeptActivity extends BaseActivity implements View.OnClickListener, IAddSubDeptView {
    private EditText deptNameEdit;
    private TextView deptSuperNameView;
    private IAddSubDeptPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_setting);
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.add_sub_dept);
        // Hides the delete and opt_bg views of the layout for this add flow.
        findViewById(R.id.delete).setVisibility(View.GONE);
        findViewById(R.id.opt_bg).setVisibility(View.GONE);
        deptNameEdit = (EditText) findViewById(R.id.dept_name);
        deptSuperNameView = (TextView) findViewById(R.id.dept_super_name);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        deptSuperNameView.setOnClickListener(this);
        // Created last, after the fields are found, so any view call the presenter makes finds
        // them assigned.
        presenter = new AddSubDeptPresenter(this, this);
    }

    @Override
    public String getDeptName() {
        // Returns the raw, untrimmed text of the field.
        return deptNameEdit.getText().toString();
    }

    @Override
    public void setSuperDeptName(String deptName) {
        deptSuperNameView.setText(deptName);
    }

    @Override
    public void showLoading(final String msg) {
        // Posts to the UI thread so the presenter may call this from another thread; msg is not
        // shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast3(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(str);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.ll_upadte_tv:
                presenter.submitSubDept();
                break;
            case R.id.dept_super_name:
                presenter.selectParentDept();
                break;


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling, so the presenter sees every result this activity
        // receives.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 为指定父部门创建子部门
     *
     * @param activity 父Activity，用于启动和返回数据
     * @param parent   父部门信息
     */
    public static void start(Activity activity, BaseContactBean parent, int requestCode) {
        // The parent travels under the "dept" extra; the result comes back to the caller's
        // onActivityResult with requestCode.
        Intent intent = new Intent(activity, AddSubDeptActivity.class);
        intent.putExtra("dept", parent);
        activity.startActivityForResult(intent, requestCode);

    }
}
