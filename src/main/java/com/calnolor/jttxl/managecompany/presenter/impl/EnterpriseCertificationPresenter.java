/*
 * Runs the enterprise certification screen by delegating to the step presenter currently held in
 * step. The constructor starts with a CertificationReadyPresenter and immediately calls start,
 * which shows loading and asks the model for the initial state. A successful reply makes sure the
 * step is a ready presenter and fills it with the JSON. Error code "-2507" switches the step to
 * CertificationDonePresenter. The notify methods and onActivityResult forward to whichever step is
 * current.
 */
package com.calnolor.jttxl.managecompany.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.calnolor.jttxl.createcompany.bean.HttpResponse;
import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.model.IEnterpriseCertificationModel;
import com.calnolor.jttxl.managecompany.model.impl.EnterpriseCertificationModel;
import com.calnolor.jttxl.managecompany.presenter.ICertificationStepPresenter;
import com.calnolor.jttxl.managecompany.presenter.IEnterpriseCertificationPresenter;
import com.calnolor.jttxl.managecompany.view.IEnterpriseCertificationView;
import com.calnolor.jttxl.network.utils.ToastUtils;

public class EnterpriseCertificationPresenter implements
        IEnterpriseCertificationPresenter {
    private IEnterpriseCertificationModel model;
    private IEnterpriseCertificationView view;
    private Activity activity;
    /**
     * Replaced only by initListener, so any call that arrives before the reply goes to the initial
     * ready step.
     */
    private ICertificationStepPresenter step;

    public EnterpriseCertificationPresenter(Activity activity,
            IEnterpriseCertificationView view) {
        this.activity = activity;
        this.view = view;
        EnterpriseCertificationModel model = new EnterpriseCertificationModel();
        model.setInitListener(initListener);
        this.model = model;
        // Created before start so that step is non-null by the time the request is sent.
        step = new CertificationReadyPresenter(activity, view);
        start();
    }

    protected IBusinessListener initListener = new IBusinessListener() {
        @Override
        public void onJsonResult(JSONObject json) {
            // The step may have been switched to the done presenter by an earlier reply.
            // Recreating a ready presenter here keeps the cast below from failing.
            if (!(step instanceof CertificationReadyPresenter)) {
                step = new CertificationReadyPresenter(activity, view);
            }
            ((CertificationReadyPresenter) step).fillInfo(json);
            view.hideLoading();
        }

        @Override
        public void onHttpResponse(HttpResponse errorResponse) {

            view.hideLoading();
            // "-2507" switches to the done step without a toast. Any other error is shown and the
            // current step is kept.
            if ("-2507".equals(errorResponse.getResponseCode())) {
                step = new CertificationDonePresenter(view);
            } else {
                ToastUtils.showResponseMessage(view, errorResponse, null);
            }
        }
    };

    public void start() {
        view.showLoading(null);
        model.requestInit();
    }

    @Override
    public void notifyPending() {
        step.notifyPending();
    }

    @Override
    public void notifyReviewing() {
        step.notifyReviewing();
    }

    @Override
    public void notifyCompleted() {
        step.notifyCompleted();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        step.onActivityResult(requestCode, resultCode, data);
    }
}
