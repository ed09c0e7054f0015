/*
 * One participant entry for the Members list of CreateConferenceReq. It holds MemberName, Tel, an
 * int Ability and AppInfo, and Ability reads 0 until set.
 */
package com.rennodor.anhui.huiyilibrary.model.to.request;

public class Member {

    private String MemberName;

    private String Tel;

    /**
     * The same int field appears in MemberJoinReq and MemberAbilityReq, where it is given per
     * request rather than per list entry.
     */
    private int Ability;

    private String AppInfo;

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
