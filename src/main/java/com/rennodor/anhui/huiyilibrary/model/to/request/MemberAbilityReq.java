/*
 * Request body that targets one member of conference ConfId, identified by MemberName and Tel. It
 * supplies a new int Ability along with FId and the manager password MgrPwd.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class MemberAbilityReq {

    private String FId;

    private String ConfId;

    private String MemberName;

    private String Tel;

    /**
     * Reads 0 until setAbility runs, so leaving it unset sends the same value as an explicit 0.
     */
    private int Ability;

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

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String MemberName) {
        this.MemberName = MemberName;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String Tel) {
        this.Tel = Tel;
    }

    public int getAbility() {
        return Ability;
    }

    public void setAbility(int Ability) {
        this.Ability = Ability;
    }

}
