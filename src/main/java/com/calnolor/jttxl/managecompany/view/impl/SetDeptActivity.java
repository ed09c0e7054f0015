/*
 * Screen for editing a department. It inflates the dept_setting layout, wires its buttons to one
 * click handler and hands the work to a SetDeptPresenter, which gets this activity as both context
 * and view. The presenter pushes names in through setDeptName and setSuperDeptName and reads the
 * edited name back through getDeptName. Loading and toast calls are posted to the UI thread, so
 * the presenter may call them from any thread. Results of activities launched from here are passed
 * on to the presenter.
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
import com.calnolor.jttxl.managecompany.presenter.ISetDeptPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.SetDeptPresenter;
import com.calnolor.jttxl.managecompany.view.ISetDeptView;
import com.calnolor.jttxl.ui.BaseActivity;

/**
 * 设置部门
 */
public class SetDeptActivity extends BaseActivity implements View.OnClickListener, ISetDeptView {

    private ISetDeptPresenter presenter;
    private EditText deptNameInput;
    private TextView superDeptNameView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dept_setting);

        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.set_dept);
        deptNameInput = (EditText) findViewById(R.id.dept_name);
        superDeptNameView = (TextView) findViewById(R.id.dept_super_name);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        // The top-bar text view doubles as the right-hand action button; its label was set to
        // finish above.
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        findViewById(R.id.clear_user_name).setOnClickListener(this);

        // Created after the views are bound, so any view callback the presenter makes finds
        // deptNameInput and superDeptNameView already set.
        presenter = new SetDeptPresenter(this, this);
    }

    @Override
    public void setDeptName(String name) {
        deptNameInput.setText(name);
    }

    @Override
    public void setSuperDeptName(String name) {
        superDeptNameView.setText(name);
    }

    @Override
    public String getDeptName() {
        // Returns the text exactly as typed, with no trimming; an empty field gives an empty
        // string.
        return deptNameInput.getText().toString();
    }

    @Override
    public void showLoading(String text) {
        // The text argument is not used; the base class dialog is shown as is.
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
    public void showToast3(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.ll_upadte_tv:
                presenter.deleteDept();
                break;
            case R.id.delete:
                presenter.saveDept();
                break;
            case R.id.clear_user_name:
                // Clears only the text field; the presenter is not told about it.
                setDeptName("");
                break;
            case R.id.dept_super_name:
                presenter.openDeptSetting();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs after the base handling so the presenter sees every result for screens started from
        // this activity.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the screen for a result, passing the department as the "dept" extra; the caller's
     * onActivityResult later receives the same requestCode.
     */
    public static void start(Activity context, BaseContactBean dept, int requestCode) {
        Intent intent = new Intent(context, SetDeptActivity.class);
        intent.putExtra("dept", dept);
        context.startActivityForResult(intent, requestCode);
    }
}
