/*
 * Request bean for CANCLE_PHONE that holds the ConfId and MgrPwd strings. HttpMvpModel hands it to
 * BusinessHttp.cancleMeeting.
 */
package com.rennodor.anhui.huiyilibrary.view.activity.model.requestbean;

public class MvpCancleMeeting extends MvpBaseBean{
    private String ConfId;

    public String getConfId() {
        return ConfId;
    }

    public void setConfId(String confId) {
        ConfId = confId;
    }

    public String getMgrPwd() {
        return MgrPwd;
    }

    public void setMgrPwd(String mgrPwd) {
        MgrPwd = mgrPwd;
    }

    private String MgrPwd;
}
