/*
 * Shared base for screens that enter a worker's details: it binds the name, phone, job and
 * department views of one layout and leaves the presenter and any extra buttons to subclasses
 * through createPresenter and onClick(int). The presenter reads inputs through the getters and
 * writes them through setters that post to the main thread. A text watcher on the name field shows
 * or hides the clear control as text appears or goes away. Clicks on the clear control, back
 * button and department text are handled here; every other id goes to the subclass.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.presenter.IManageWorkerPresenter;
import com.calnolor.jttxl.managecompany.view.IManageWorkerView;
import com.calnolor.jttxl.ui.BaseActivity;

public abstract class ManageWorkerActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        IManageWorkerView {
    private EditText userNameEdit;
    /**
     * Package-private, like presenter, so subclasses in this package can reach it directly.
     */
    EditText phoneNumEdit;
    private EditText jobEdit;
    private TextView deptText;
    private View clearUserNameView;
    IManageWorkerPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_add_worker);
        initViews();
        initListeners();
    }

    /**
     * Subclasses that override this must call super, because initListeners uses deptText and
     * clearUserNameView immediately after it.
     */
    protected void initViews() {
        ((TextView) findViewById(R.id.ll_upadte_tv)).setText(R.string.finish);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(R.string.add_worker);
        userNameEdit = (EditText) findViewById(R.id.user_name);
        phoneNumEdit = (EditText) findViewById(R.id.phone_num);
        jobEdit = (EditText) findViewById(R.id.job);
        deptText = (TextView) findViewById(R.id.dept);
        clearUserNameView = findViewById(R.id.clear_user_name);
    }

    private void initListeners() {
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setOnClickListener(this);
        findViewById(R.id.corp_contacts).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        deptText.setOnClickListener(this);
        clearUserNameView.setOnClickListener(this);
        userNameEdit.addTextChangedListener(this);
        // createPresenter is called from within onCreate, after every view is bound, so a
        // subclass's implementation cannot rely on fields it sets later; its result is the only
        // presenter used by the forwarding below.
        presenter = createPresenter();
    }

    @Override
    public String getName() {
        return userNameEdit.getText().toString();
    }

    @Override
    public void setName(final String name) {
        // Posting through runOnUiThread lets the presenter call the setters from any thread; the
        // getters read the fields directly on the caller's thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                userNameEdit.setText(name);
            }
        });
    }

    @Override
    public String getPhone() {
        return phoneNumEdit.getText().toString();
    }

    @Override
    public void setPhone(final String phone) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                phoneNumEdit.setText(phone);
            }
        });
    }

    /**
     * getEmail and setEmail use the job field.
     */
    @Override
    public String getEmail() {
        return jobEdit.getText().toString();
    }

    @Override
    public void setEmail(final String email) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                jobEdit.setText(email);
            }
        });
    }

    /**
     * The note is written into the department text.
     */
    @Override
    public void setNote(final String note) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                deptText.setText(note);
            }
        });
    }

    @Override
    public void showLoading(final String hint) {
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
    public void showToast3(final String hint) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showToast(hint);
            }
        });
    }

    /**
     * Closes the screen through onBackPressed instead of emptying the fields; the back button goes
     * through this same path.
     */
    @Override
    public void clearInput() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                onBackPressed();
            }
        });
    }

    protected abstract IManageWorkerPresenter createPresenter();

    public void showClearButton() {
        clearUserNameView.setVisibility(View.VISIBLE);
    }

    public void hideClearButton() {
        clearUserNameView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The clear control calls presenter.pickDept and the department text calls pickWorkerRole;
        // corp_contacts, save and the finish text all reach the subclass through default.
        switch (view.getId()) {
        case R.id.clear_user_name:
            presenter.pickDept();
            break;
        case R.id.a_topbar_left_btn:
            clearInput();
            break;
        case R.id.dept:
            presenter.pickWorkerRole();
            break;
        default:
            onClick(view.getId());
            break;
        }
    }
    
    /**
     * Receives the id of every click not handled in onClick(View), such as the save button's id.
     */
    protected abstract void onClick(int id);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any non-empty name shows the clear control; deleting the last character hides it again
        // as INVISIBLE, keeping its space.
        if ((s != null) && (s.length() > 0)) {
            showClearButton();
        } else {
            hideClearButton();
        }
    }

}
