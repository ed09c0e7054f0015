/*
 * Drives certification before submission. fillInfo loads status flags and saved texts from a
 * company JSON object. notifyPending and notifyReviewing open the info and documents screens with
 * requests 16 and 17, and onActivityResult marks those steps and keeps the returned text.
 * notifyCompleted submits only after both steps are marked on the view, and the listener closes
 * the screen on success.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.CompanyBase;
import com.calnolor.jttxl.managecompany.bean.EnterpriseCertificateInfoBean;
import com.calnolor.jttxl.managecompany.model.IEnterpriseCertificationModel;
import com.calnolor.jttxl.managecompany.model.impl.EnterpriseCertificationModel;
import com.calnolor.jttxl.managecompany.presenter.ICertificationStepPresenter;
import com.calnolor.jttxl.managecompany.view.IEnterpriseCertificationView;
import com.calnolor.jttxl.managecompany.view.impl.EnterEnterpriseInfoActivity;
import com.calnolor.jttxl.managecompany.view.impl.SubmitDocumentsActivity;

/**
 * 企业认证待认证阶段的业务处理
 *
 */
class CertificationReadyPresenter implements ICertificationStepPresenter {

    private Activity activity;
    private IEnterpriseCertificationView view;
    private IEnterpriseCertificationModel model;
    /**
     * certificateInfo and officeInfo stay null until fillInfo runs, so fillInfo should come before
     * the step actions that pass them on.
     */
    private EnterpriseCertificateInfoBean certificateInfo;
    private String officeInfo;

    CertificationReadyPresenter(Activity activity, IEnterpriseCertificationView view) {
        this.activity = activity;
        this.view = view;
        EnterpriseCertificationModel model = new EnterpriseCertificationModel();
        model.setSubmitListener(listener);
        this.model = model;
    }

    private IBusinessListener listener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject result) {
            view.hideLoading();
            view.showToast3("提交成功");
            activity.finish();
        }

        @Override
        public void onHttpResponse(HttpResponse response) {
            // Failure shows a fixed message; the response content is not displayed.
            view.hideLoading();
            view.showToast3("提交失败");
        }
    };

    void fillInfo(JSONObject companyInfo) {
        // fastjson's getIntValue yields 0 for a missing key, so only an explicit 1 marks a step;
        // for example, {"corpPrefectStatus":1} marks the info step only.
        int corpStatus = companyInfo.getIntValue("corpPrefectStatus");
        if (corpStatus == 1) {
            view.onCertificationSubmitted();
        }
        int corpLicence = companyInfo.getIntValue("corpOfficeStatus");
        if (corpLicence == 1) {
            view.onCertificationFailed();
        }
        officeInfo = companyInfo.getString("corpOfficeInfo");

        certificateInfo = new EnterpriseCertificateInfoBean();
        certificateInfo.setRegionInfo(companyInfo.getString("regionInfo"));
        certificateInfo.setMemberLevel(companyInfo.getString("memberLevel"));
        certificateInfo.setCorpPrefectInfo(companyInfo.getString("corpPrefectInfo"));
    }

    @Override
    public void notifyPending() {
        EnterEnterpriseInfoActivity.start(activity, certificateInfo, 16);//企业信息
    }

    @Override
    public void notifyReviewing() {
        SubmitDocumentsActivity.start(activity, officeInfo, 17);//公函相关
    }

    @Override
    public void notifyCompleted() {
        // Checks run in order, so when neither step is done only the info prompt appears.
        if (!view.isCertificationPassed()) {
            view.showToast3("请填写企业信息");
            return;
        }
        if (!view.isCertificationUploaded()) {
            view.showToast3("请上传认证公函");
            return;
        }

        view.showLoading(null);
        // The submitted CompanyBase carries only what init() sets; certificateInfo and officeInfo
        // are not passed here.
        CompanyBase base = new CompanyBase();
        base.init();
        model.submitCertification(base);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. Request 16 updates corpPrefectInfo only when fillInfo
        // has created certificateInfo, while request 17 always replaces officeInfo for the next
        // documents launch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 16://企业信息
                    view.onCertificationSubmitted();
                    if (certificateInfo != null) {
                        certificateInfo.setCorpPrefectInfo(data.getStringExtra("info"));
                    }
                    break;
                case 17:
                    view.onCertificationFailed();
                    officeInfo = data.getStringExtra("info");
                    break;
            }
        }
    }
}
