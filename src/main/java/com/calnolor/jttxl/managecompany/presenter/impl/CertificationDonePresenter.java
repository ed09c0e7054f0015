/*
 * Step handler for an enterprise whose certification is already submitted. On creation it marks
 * both steps on the view and disables clicks. Every step action only shows an under-review toast,
 * and activity results are ignored.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.content.Intent;

import com.calnolor.jttxl.managecompany.presenter.ICertificationStepPresenter;
import com.calnolor.jttxl.managecompany.view.IEnterpriseCertificationView;

/**
 * 企业认证完成状态的业务处理
 *
 */
class CertificationDonePresenter implements ICertificationStepPresenter {

    private IEnterpriseCertificationView view;

    CertificationDonePresenter(IEnterpriseCertificationView view) {
        this.view = view;
        showStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called from the constructor, so the view is updated as soon as this presenter is built.
     */
    public void showStatus() {
        view.onCertificationSubmitted();
        view.onCertificationFailed();
        view.disableClick();
    }

    @Override
    public void notifyPending() {
        view.showToast3("企业认证信息已提交并正在审核");
    }

    @Override
    public void notifyReviewing() {
        view.showToast3("企业认证信息已提交并正在审核");
    }

    @Override
    public void notifyCompleted() {
        view.showToast3("企业认证信息已提交并正在审核");
    }
}
