/*
 * Uploads one file as request 2502 on a new background thread. The upload sends a freshly
 * initialised CompanyBase together with the file's name and absolute path through HttpUtil. The
 * raw response then goes to ResponseUtils with the submit listener.
 */
package com.calnolor.jttxl.managecompany.model.impl;

import com.calnolor.jttxl.createcompany.model.IBusinessListener;
import com.calnolor.jttxl.managecompany.bean.CompanyBase;
import com.calnolor.jttxl.managecompany.model.ISubmitDocumentsModel;
import com.calnolor.jttxl.managecompany.utils.ResponseUtils;
import com.calnolor.jttxl.util.HttpUtil;

import java.io.File;

public class SubmitDocumentsModel implements ISubmitDocumentsModel {
    private IBusinessListener submitListener;

    public void setSubmitListener(IBusinessListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public void submitDocument(final File file) {
        // A null file returns at once; no thread starts and the listener hears nothing.
        if (file == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                CompanyBase base = new CompanyBase();
                base.init();
                String response = HttpUtil.getInstance().requestAesWithUrlParts(base, "2502", file.getName(), file.getAbsolutePath());
                // submitListener is read when the thread reaches this line, not when
                // submitDocument was called.
                ResponseUtils.handleResponse(submitListener, response);
            }
        }).start();

    }
}
