/*
 * Common parent of the request beans. It holds one conference-creation response, which
 * PhoneDetailPersenter reads as the "resp" extra.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean;

import com.rennodor.anhui.huiyilibrary.model.to.response.CreateConferenceResp;

public class MvpBaseBean {
    private CreateConferenceResp resp;
    public CreateConferenceResp getResp() {
        return resp;
    }

    public void setResp(CreateConferenceResp resp) {
        this.resp = resp;
    }
}
