/*
 * Request body that removes a member from conference ConfId, with FId and the manager password
 * MgrPwd. The member is picked by Tel alone, while the join and ability requests also carry
 * MemberName.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class MemberRemoveReq {

    private String FId;

    private String ConfId;

    private String Tel;

    private String MgrPwd;

    public String getMgrPwd() {
        return MgrPwd;
    }

    public void setMgrPwd(String mgrPwd) {
        MgrPwd = mgrPwd;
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

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

}
