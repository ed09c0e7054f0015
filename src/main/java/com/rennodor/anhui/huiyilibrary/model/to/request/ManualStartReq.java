/*
 * Request body for a manual start of conference ConfId, carrying FId and the manager password
 * MgrPwd. Fields are stored as given and stay null until set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class ManualStartReq {

    private String FId;

    private String ConfId;

    private String MgrPwd;

    public String getMgrPwd() {
        return MgrPwd;
    }

    public void setMgrPwd(String MgrPwd) {
        this.MgrPwd = MgrPwd;
    }

    public String getFId() {
        return FId;
    }

    public void setFId(String FId) {
        this.FId = FId;
    }

    public String getConfId() {
        return ConfId;
    }

    public void setConfId(String ConfId) {
        this.ConfId = ConfId;
    }
}
