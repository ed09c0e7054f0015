/*
 * Request body for adding one member to conference ConfId. It repeats the four fields of Member
 * (MemberName, Tel, Ability, AppInfo) and adds FId, ConfId and MgrPwd. A Member can therefore be
 * copied into it field by field, but this class provides no conversion between the two.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class MemberJoinReq {

    private String FId;

    private String ConfId;

    private String MemberName;

    private String Tel;

    /**
     * Defaults to 0 until set, like the other int fields in these request classes.
     */
    private int Ability;

    private String AppInfo;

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

    public String getAppInfo() {
        return AppInfo;
    }

    public void setAppInfo(String AppInfo) {
        this.AppInfo = AppInfo;
    }

}
