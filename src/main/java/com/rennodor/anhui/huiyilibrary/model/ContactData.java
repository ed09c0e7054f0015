package com.rennodor.anhui.huiyilibrary.model;

/**
 * 联系人数据（会议成员、短信接收人）
 */
public class ContactData {
    /**
     * Plain holder with no validation. Every field is null until set.
     */
    private String memberId;    //成员id
    private String memberName;    //成员名称
    private String phone;        //号码
    private String avatar;        //头像
    private String email;        //邮箱
    private String shortum;        //短号

    public String getMemberId() {
        return memberId;
    }
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }
    public String getMemberName() {
        return memberName;
    }
    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getAvatar() {
        return avatar;
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getShortum() {
        return shortum;
    }
    public void setShortum(String shortum) {
        this.shortum = shortum;
    }
}
