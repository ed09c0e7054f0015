package com.calnolor.jttxl.ui.address.weixin.model;

/**
 * 联系人基本信息：ID、姓名、头像（WeixinService.getMemberBasicMap）。
 */
public class MemberBasicModel {
    private String memberId;
    private String memberName;
    private String avatar;

    /**
     * Values are set only here and there are no setters, so an instance does not change once
     * built.
     */
    public MemberBasicModel(String memberId, String memberName, String avatar) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.avatar = avatar;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getAvatar() {
        return avatar;
    }
}
