/*
 * Issues the certification init request (2503) and the submit request (2504) through
 * RequestThread. Each request reports to the listener set for it, and the listener is read when
 * the method runs.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.CompanyBase;
import com.calnolor.jttxl.managecompany.model.IEnterpriseCertificationModel;
import com.calnolor.jttxl.network.task.RequestThread;

public class EnterpriseCertificationModel implements IEnterpriseCertificationModel {
    private IBusinessListener initListener;
    private IBusinessListener submitListener;

    public void setInitListener(IBusinessListener initListener) {
        this.initListener = initListener;
    }

    public void setSubmitListener(IBusinessListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void requestInit() {
        // Init sends a fresh CompanyBase filled only by init(). Submit, by contrast, passes the
        // caller's object unchanged.
        CompanyBase base = new CompanyBase();
        base.init();
        new RequestThread(initListener, base, "2503");
    }

    @Override
    public void submitCertification(Object base) {
        new RequestThread(submitListener, base, "2504");
    }
}
