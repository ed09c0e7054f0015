/*
 * Request body for listing a conference's members. It carries ConfId, an FId value and the
 * password Pwd, each null until set and stored without checks.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class ConferenceMemberListReq {

    private String ConfId;

    private String FId;

    private String Pwd;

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

    public String getPwd() {
        return Pwd;
    }

    public void setPwd(String Pwd) {
        this.Pwd = Pwd;
    }
}
