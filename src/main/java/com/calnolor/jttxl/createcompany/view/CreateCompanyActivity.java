/*
 * Registers a group from three form fields: the user, the company name and the city. Every action
 * is handed to a CreateCompanyPresenter, which receives this activity as both view and context,
 * plus the launching intent. The start helper packs phone, password and city list extras into that
 * intent. One TextWatcher on all three fields enables the create button only while none is empty.
 * The first time the user field loses focus, the presenter fills in a default company name.
 * Loading and toast calls hop onto the UI thread, so the presenter may call them from any thread.
 */
package com.calnolor.jttxl.createcompany.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginActivity;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.createcompany.presenter.CreateCompanyPresenter;
import com.calnolor.jttxl.createcompany.presenter.ICreateCompanyPresenter;
import com.calnolor.jttxl.managecompany.view.adpter.SimpleSingleChoiceAdpter;
import com.calnolor.jttxl.ui.ActivityManager;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册集团
 */
public class CreateCompanyActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, ICreateCompanyView {

    private EditText companyUserEdit;
    private EditText companyNameEdit;
    private EditText companyCityEdit;
    private ICreateCompanyPresenter presenter;
    /**
     * Counts how often the user field has lost focus; only the 0 case triggers the default name,
     * so later focus changes never refill it.
     */
    private int focusLostCount = 0;
    Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_company_main);
        initViews();
        // Must follow initViews, because listeners are attached to the EditText fields looked up
        // there; reversed, those fields would still be null.
        initListeners();
    }

    /**
     * Builds the intent read back through getIntent() and handed to the presenter. The extra keys
     * are "phone_num", "password" and "cities".
     */
    public static void start(Context context, String phone, String pwd, ArrayList<String> cities) {
        Intent intent = new Intent(context, CreateCompanyActivity.class);
        intent.putExtra("phone_num", phone);
        intent.putExtra("password", pwd);
        intent.putStringArrayListExtra("cities", cities);
        context.startActivity(intent);
    }

    private void initViews() {
        companyUserEdit = (EditText) this.findViewById(R.id.company_user);
        companyNameEdit = (EditText) this.findViewById(R.id.company_name);
        companyCityEdit = (EditText) this.findViewById(R.id.company_city);
        this.findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        TextView title = (TextView) this.findViewById(R.id.a_topbar_title_text);
        title.setText("注册集团");

    }

    private void initListeners() {
        // The presenter is created here, so every callback below that uses it depends on onCreate
        // having run.
        presenter = new CreateCompanyPresenter(this, getIntent(), this);
        companyUserEdit.setOnFocusChangeListener(this);
        companyCityEdit.setOnClickListener(this);
        this.findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        this.findViewById(R.id.company_create).setOnClickListener(this);
        companyUserEdit.addTextChangedListener(this);
        companyNameEdit.addTextChangedListener(this);
        companyCityEdit.addTextChangedListener(this);
    }

    @Override
    public String getCompanyUser() {
        return companyUserEdit.getText().toString();
    }

    @Override
    public String getCity() {
        return companyCityEdit.getText().toString();
    }

    @Override
    public String getCompanyName() {
        return companyNameEdit.getText().toString();
    }

    @Override
    public void setCompanyName(String name) {
        // The name must be non-null. Every occurrence of "体验集团" is removed, so "ABC体验集团" becomes
        // "ABC".
        if (name.contains("体验集团")) {
            name = name.replace("体验集团", "");
        }
        companyNameEdit.setText(name);
    }

    @Override
    public void showCityPicker(List<String> cities) {
        SimpleSingleChoiceAdpter adpter = new SimpleSingleChoiceAdpter.Builder().setItems(cities).build();
        MyAlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(this);
        // -1 leaves no item preselected. The tapped index, which points into the cities list, goes
        // to the presenter before the dialog is cancelled.
        dialogBuilder.setTitle(R.string.company_city_hint).setSingleChoiceItems(adpter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.selectCity(which);
                dialog.cancel();
            }
        });
        dialogBuilder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.company_city:
                presenter.showCities();
                break;
            case R.id.company_create:
                presenter.createCompany(this);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.company_user:
                // Only a loss of focus counts; gaining focus is ignored.
                if (!hasFocus) {
                    if (focusLostCount == 0) {
                        presenter.fillDefaultCompanyName();
                        focusLostCount ++;
                    }
                }
                break;
        }
    }


    @Override
    public void setCity(String city) {
        companyCityEdit.setText(city);
    }

    @Override
    public void navigateToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Starts login first, then asks ActivityManager to finish all tracked activities.
        ActivityManager.finishAll();
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable argument is ignored, and all three fields are re-checked after any one
        // changes. For example, user "a", name "b" and city "" leave the button disabled with the
        // unable background.
        if (!StringUtils.isEmpty(companyUserEdit.getText().toString())
                && !StringUtils.isEmpty(companyNameEdit.getText().toString())
                && !StringUtils.isEmpty(companyCityEdit.getText().toString())) {
            this.findViewById(R.id.company_create).setBackgroundResource(R.drawable.button_bg);
            this.findViewById(R.id.company_create).setEnabled(true);
        } else {
            this.findViewById(R.id.company_create).setBackgroundResource(R.drawable.btn_unable_bg);
            this.findViewById(R.id.company_create).setEnabled(false);
        }
    }

    @Override
    public void showLoading(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void hideLoading() {
        // Wrapped in runOnUiThread because dialogs may only be touched on the main thread and the
        // presenter can call from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void showToast3(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }
}
