package com.calnolor.jttxl.ui.address.weixin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可随 Intent 传递的 WeixinInfo（搜索结果跳转到通讯录的某个组织）。
 */
public class PbWeixinInfo implements Parcelable {
    private String id;
    private String orgNum;
    private String partName;
    private String partFullName;
    private String telNum;
    private String memberName;
    private String shortNum;
    private String spell;
    private String firstSpell;
    private String activation;
    private String duty;
    private String sex;
    private String email;
    private String jobNum;
    private String avatar;
    private String clique;
    private long sort;
    private String reserveField1;
    private String reserveField2;
    private String reserveField3;
    private String reserveField4;
    private String reserveField5;
    private String reserveField6;
    private String reserveField7;
    private String reserveField8;
    private String reserveField9;
    private String reserveField10;
    private int roleAuth;
    private int visitAuth;
    private String corpId;
    private String actTime;
    private String otherNum;
    private String personNum;
    private String parentId;
    private int type;
    private String typeDepartment;

    /**
     * Empty instance, filled with synthisdata before it is put into an Intent.
     */
    public PbWeixinInfo() {
    }

    /**
     * Reads must follow writeToParcel field for field, in the same order and type (readLong for
     * sort, readInt for roleAuth, visitAuth and type). One missing or swapped read shifts every
     * later field to a wrong value.
     */
    protected PbWeixinInfo(Parcel in) {
        id = in.readString();
        orgNum = in.readString();
        partName = in.readString();
        partFullName = in.readString();
        telNum = in.readString();
        memberName = in.readString();
        shortNum = in.readString();
        spell = in.readString();
        firstSpell = in.readString();
        activation = in.readString();
        duty = in.readString();
        sex = in.readString();
        email = in.readString();
        jobNum = in.readString();
        avatar = in.readString();
        clique = in.readString();
        sort = in.readLong();
        reserveField1 = in.readString();
        reserveField2 = in.readString();
        reserveField3 = in.readString();
        reserveField4 = in.readString();
        reserveField5 = in.readString();
        reserveField6 = in.readString();
        reserveField7 = in.readString();
        reserveField8 = in.readString();
        reserveField9 = in.readString();
        reserveField10 = in.readString();
        roleAuth = in.readInt();
        visitAuth = in.readInt();
        corpId = in.readString();
        actTime = in.readString();
        otherNum = in.readString();
        personNum = in.readString();
        parentId = in.readString();
        type = in.readInt();
        typeDepartment = in.readString();
    }

    /**
     * 从 WeixinInfo 复制数据
     */
    public void synthisdata(WeixinInfo info) {
        id = info.getId();
        orgNum = info.getOrgNum();
        partName = info.getPartName();
        partFullName = info.getPartFullName();
        telNum = info.getTelNum();
        memberName = info.getMemberName();
        shortNum = info.getShortNum();
        spell = info.getSpell();
        firstSpell = info.getFirstSpell();
        activation = info.getActivation();
        duty = info.getDuty();
        sex = info.getSex();
        email = info.getEmail();
        jobNum = info.getJobNum();
        avatar = info.getAvatar();
        clique = info.getClique();
        sort = info.getSort();
        reserveField1 = info.getReserveField1();
        reserveField2 = info.getReserveField2();
        reserveField3 = info.getReserveField3();
        reserveField4 = info.getReserveField4();
        reserveField5 = info.getReserveField5();
        reserveField6 = info.getReserveField6();
        reserveField7 = info.getReserveField7();
        reserveField8 = info.getReserveField8();
        reserveField9 = info.getReserveField9();
        reserveField10 = info.getReserveField10();
        roleAuth = info.getRoleAuth();
        visitAuth = info.getVisitAuth();
        corpId = info.getCorpId();
        actTime = info.getActTime();
        otherNum = info.getOtherNum();
        personNum = info.getPersonNum();
        parentId = info.getParentId();
        type = info.getType();
        typeDepartment = info.getTypeDepartment();
    }

    /**
     * 转回 WeixinInfo
     */
    public WeixinInfo syntoWeixinInfo() {
        WeixinInfo info = new WeixinInfo();
        info.setId(id);
        info.setOrgNum(orgNum);
        info.setPartName(partName);
        info.setPartFullName(partFullName);
        info.setTelNum(telNum);
        info.setMemberName(memberName);
        info.setShortNum(shortNum);
        info.setSpell(spell);
        info.setFirstSpell(firstSpell);
        info.setActivation(activation);
        info.setDuty(duty);
        info.setSex(sex);
        info.setEmail(email);
        info.setJobNum(jobNum);
        info.setAvatar(avatar);
        info.setClique(clique);
        info.setSort(sort);
        info.setReserveField1(reserveField1);
        info.setReserveField2(reserveField2);
        info.setReserveField3(reserveField3);
        info.setReserveField4(reserveField4);
        info.setReserveField5(reserveField5);
        info.setReserveField6(reserveField6);
        info.setReserveField7(reserveField7);
        info.setReserveField8(reserveField8);
        info.setReserveField9(reserveField9);
        info.setReserveField10(reserveField10);
        info.setRoleAuth(roleAuth);
        info.setVisitAuth(visitAuth);
        info.setCorpId(corpId);
        info.setActTime(actTime);
        info.setOtherNum(otherNum);
        info.setPersonNum(personNum);
        info.setParentId(parentId);
        info.setType(type);
        info.setTypeDepartment(typeDepartment);
        return info;
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(orgNum);
        dest.writeString(partName);
        dest.writeString(partFullName);
        dest.writeString(telNum);
        dest.writeString(memberName);
        dest.writeString(shortNum);
        dest.writeString(spell);
        dest.writeString(firstSpell);
        dest.writeString(activation);
        dest.writeString(duty);
        dest.writeString(sex);
        dest.writeString(email);
        dest.writeString(jobNum);
        dest.writeString(avatar);
        dest.writeString(clique);
        dest.writeLong(sort);
        dest.writeString(reserveField1);
        dest.writeString(reserveField2);
        dest.writeString(reserveField3);
        dest.writeString(reserveField4);
        dest.writeString(reserveField5);
        dest.writeString(reserveField6);
        dest.writeString(reserveField7);
        dest.writeString(reserveField8);
        dest.writeString(reserveField9);
        dest.writeString(reserveField10);
        dest.writeInt(roleAuth);
        dest.writeInt(visitAuth);
        dest.writeString(corpId);
        dest.writeString(actTime);
        dest.writeString(otherNum);
        dest.writeString(personNum);
        dest.writeString(parentId);
        dest.writeInt(type);
        dest.writeString(typeDepartment);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object from a Parcel;
     * renaming or removing it makes unparcelling fail.
     */
    public static final Creator<PbWeixinInfo> CREATOR = new Creator<PbWeixinInfo>() {
        @Override
        public PbWeixinInfo createFromParcel(Parcel in) {
            return new PbWeixinInfo(in);
        }

        @Override
        public PbWeixinInfo[] newArray(int size) {
            return new PbWeixinInfo[size];
        }
    };
}
