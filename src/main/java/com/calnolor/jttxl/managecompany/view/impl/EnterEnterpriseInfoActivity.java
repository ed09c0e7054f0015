/*
 * A form screen for entering a company's details, acting as the view for
 * EnterEnterpriseInfoPresenter: onCreate binds six text fields and hands itself to the presenter,
 * which fills and reads them through the setters and getters below. Taps on the city and count
 * fields ask the presenter for choices, and the presenter answers by calling setCategories or
 * setMemberLevels. Each of those opens a single-choice dialog whose picked index goes back to the
 * presenter. The save button hands control to presenter.saveInfo, and loading and toast calls are
 * wrapped in runOnUiThread so they run on the main thread whichever thread calls them.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.EnterpriseCertificateInfoBean;
import com.calnolor.jttxl.managecompany.bean.MemberLevelBean;
import com.calnolor.jttxl.managecompany.presenter.IEnterEnterpriseInfoPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.EnterEnterpriseInfoPresenter;
import com.calnolor.jttxl.managecompany.view.IEnterEnterpriseInfoView;
import com.calnolor.jttxl.managecompany.view.adpter.SimpleSingleChoiceAdpter;
import com.calnolor.jttxl.ui.BaseActivity;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;

import java.util.List;

/**
 * 录入企业信息类
 */
public class EnterEnterpriseInfoActivity extends BaseActivity implements View.OnClickListener,IEnterEnterpriseInfoView{
    
    /**
     * The six inputs are bound once in onCreate and stay null before it, so no view method may be
     * called earlier; the setters and getters below reach them by position in this list rather
     * than by the field's name.
     */
    private EditText enterpriseNameEdit,contactEdit,phoneEdit,cityEdit,addressEdit,countEdit;
    /**
     * Set as the last step of onCreate, after every field is bound; this activity is passed both
     * as the context and as the view.
     */
    private IEnterEnterpriseInfoPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enter_enterprise_info);
        // The left top-bar button acts as back; the right-hand update text is made INVISIBLE, so
        // it keeps its space in the layout.
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.enter_enterprise_info);
        enterpriseNameEdit = (EditText)findViewById(R.id.enterprise_name);
        contactEdit= (EditText)findViewById(R.id.contact);
        phoneEdit = (EditText)findViewById(R.id.phone);
        cityEdit = (EditText)findViewById(R.id.city);
        addressEdit = (EditText)findViewById(R.id.address);
        countEdit = (EditText)findViewById(R.id.count);
        findViewById(R.id.save).setOnClickListener(this);
        // Clicks on the city and count fields go to onClick, which asks the presenter for the
        // region list or the member-level form.
        cityEdit.setOnClickListener(this);
        countEdit.setOnClickListener(this);
        presenter = new EnterEnterpriseInfoPresenter(this,this);
    }
    
    /**
     * Opens the screen for a result, carrying the certificate info as the "info" extra; the
     * caller's onActivityResult receives the outcome under requestCode.
     */
    public static void start(Activity activity,EnterpriseCertificateInfoBean mycertificationInfoBean,int requestCode){
        Intent data = new Intent(activity,EnterEnterpriseInfoActivity.class);
        data.putExtra("info", mycertificationInfoBean);
        activity.startActivityForResult(data, requestCode);
    }

    @Override
    public void setEnterpriseName(String name) {
        enterpriseNameEdit.setText(name);
    }

    /**
     * Writes into the contact field; the setters that follow each fill the next field in turn:
     * email into phone, address into city, legal person into address, remark into count.
     */
    @Override
    public void setPhone(String phone) {
        contactEdit.setText(phone);
    }

    @Override
    public void setEmail(String email) {
        phoneEdit.setText(email);
    }

    @Override
    public void setAddress(String address) {
        cityEdit.setText(address);
    }

    @Override
    public void setLegalPerson(String legalPerson) {
        addressEdit.setText(legalPerson);        
    }

    @Override
    public void setRemark(String mark) {
        countEdit.setText(mark);                
    }
    
    @Override
    public String getEnterpriseName() {
        return enterpriseNameEdit.getText().toString();
    }

    /**
     * Reads the contact field; getEmail below likewise reads the city field.
     */
    @Override
    public String getLegalPerson() {
        return contactEdit.getText().toString();
    }

    @Override
    public String getPhone() {
        return phoneEdit.getText().toString();
    }

    @Override
    public String getEmail() {
        return cityEdit.getText().toString();
    }

    @Override
    public String getAddress() {
        return addressEdit.getText().toString();
    }

    /**
     * Nothing is preselected (-1); tapping a row sends its zero-based position in industries to
     * presenter.selectRegion, so tapping the third entry sends 2.
     */
    @Override
    public void setCategories(List<String> industries) {
        SimpleSingleChoiceAdpter adapter = new SimpleSingleChoiceAdpter.Builder().setItems(industries).build();
        new MyAlertDialog.Builder(this)
        .setTitle(R.string.company_city_hint)
        .setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.selectRegion(which);
                // Closing on the tap itself means one touch both picks and dismisses, with no
                // confirm button needed.
                dialog.cancel();
            }
        }).show();
    }

    @Override
    public void setMemberLevels(List<MemberLevelBean> levels) {
        // Same pattern for member levels, but the adapter takes the bean list directly and the
        // picked index goes to presenter.selectLevel.
        SimpleSingleChoiceAdpter adpter = new SimpleSingleChoiceAdpter.Builder(levels).build();
        new MyAlertDialog.Builder(this)
        .setTitle(R.string.enterprise_count_hint)
        .setSingleChoiceItems(adpter, -1, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 presenter.selectLevel(which);
                 dialog.cancel();
            }
        }).show();
    }
    

    /**
     * The hint text is not used; only the base class's loading dialog is shown.
     */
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
     * The back button, city field, save button and count field are routed to the presenter; any
     * other id falls to default and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.city:
                presenter.loadInfo();
                break;
            case R.id.save:
                presenter.saveInfo();
                break;
            case R.id.count:
                presenter.showInfoForm();
            default:
                break;
        }
    }
}
