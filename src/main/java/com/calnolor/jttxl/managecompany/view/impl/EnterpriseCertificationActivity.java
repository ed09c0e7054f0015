/*
 * A company-certification screen acting as the view for EnterpriseCertificationPresenter: two step
 * buttons and a submit button forward to the presenter. The presenter reports progress by showing
 * the step1_done or step2_done marks. Those marks are the screen's only state, since
 * isCertificationPassed and isCertificationUploaded read their visibility, so the presenter learns
 * progress by asking the view. Results of activities started from here are passed on to the
 * presenter, and callbacks that touch views go through runOnUiThread.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.calnolor.jttxl.managecompany.presenter.impl.EnterpriseCertificationPresenter;
import com.calnolor.jttxl.managecompany.view.IEnterpriseCertificationView;
import com.calnolor.jttxl.ui.BaseActivity;

/**
 * 企业认证类
 */
public class EnterpriseCertificationActivity extends BaseActivity implements View.OnClickListener,IEnterpriseCertificationView{
    
    /**
     * Built at the end of onCreate with this activity as both context and view; every click and
     * activity result is forwarded to it.
     */
    private IEnterpriseCertificationPresenter presenter;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_certification);
        ((TextView)findViewById(R.id.a_topbar_title_text)).setText(R.string.enterprise_certification);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.step1).setOnClickListener(this);
        findViewById(R.id.step2).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        presenter = new EnterpriseCertificationPresenter(this,this);
    }
    
    /**
     * Shows the first-step mark, which isCertificationPassed then reads.
     */
    @Override
    public void onCertificationSubmitted() {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                findViewById(R.id.step1_done).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the second-step mark, which isCertificationUploaded then reads.
     */
    @Override
    public void onCertificationFailed() {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                findViewById(R.id.step2_done).setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * isShown is true only when the mark and every ancestor are visible and the view is attached
     * to a window; because the setters post through runOnUiThread, a check made from another
     * thread right after one may still see the old state.
     */
    @Override
    public boolean isCertificationPassed() {
        return findViewById(R.id.step1_done).isShown();
    }
    
    @Override
    public boolean isCertificationUploaded() {
        return findViewById(R.id.step2_done).isShown();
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
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.step1:
                presenter.notifyPending();
                break;
            case R.id.step2:     
                presenter.notifyReviewing();
                break;
            // This case falls into default, which only breaks, so it has no further effect.
            case R.id.submit:
                presenter.notifyCompleted();
            default:
                break;
        }
    }
    
    /**
     * Runs after super, so the presenter receives the results of activities started from this
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Plain start: no result is expected back from this screen.
     */
    public static void start(Activity activity){
        Intent data = new Intent(activity,EnterpriseCertificationActivity.class);
        activity.startActivity(data);
    }

    /**
     * Only the submit button's label changes, to a fixed "submitted" text; its enabled state and
     * click listener are left as they were.
     */
    @Override
    public void disableClick() {
        runOnUiThread(new Runnable() {          
            
            @Override
            public void run() {
                ((Button)findViewById(R.id.submit)).setText("已提交");
            }
        });
    }

}
