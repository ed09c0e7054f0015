/*
 * Holds one meeting member's id, name, avatar, phone, short number and email, and moves it between
 * components either as an Android Parcel or as a '#'-joined string. toMeetingAcitivityString and
 * toModel are a matched pair: toModel splits the string back in the same field order. toString
 * uses a different order and nothing here reads it back. writeToParcel and the Parcel constructor
 * must likewise keep the same sequence of strings.
 */
package com.rennodor.anhui.huiyilibrary.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberBasicModel implements Parcelable {

    private String memberId = "";
    private String memberName = "";
    private String avatar = "";
    private String phone = "";
    private String shortNumber="";
    private String Email="";
    /**
     * False until setPhone is called. The constructors assign phone directly and leave it false,
     * so hasphone reports whether the setter was used, not whether phone is non-empty.
     */
    private boolean isok=false;



    public Parcel in;

    /**
     * Reads strings in exactly the order writeToParcel writes them, so reordering either side
     * shifts every later field.
     */
    public MemberBasicModel(Parcel parcel) {
        memberId = parcel.readString();
        memberName = parcel.readString();
        avatar = parcel.readString();
        phone = parcel.readString();
        Email = parcel.readString();
    }

    /**
     * Leaves Email at its empty-string default.
     */
    public MemberBasicModel(String memberId, String memberName, String avatar,String phone,String shortNumber) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.avatar = avatar;
        this.phone = phone;
        this.shortNumber=shortNumber;
    }

    public MemberBasicModel(String memberId, String memberName, String avatar,String phone,String shortNumber,String Email) {
        this.memberId = memberId;
        this.memberName = memberName;
        this.avatar = avatar;
        this.phone = phone;
        this.shortNumber=shortNumber;
        this.Email=Email;
    }

    public String getEmail() {
        return Email;
    }

    /**
     * Returns this so calls can be chained, as setShortNumber and setPhone also allow.
     */
    public MemberBasicModel setEmail(String email) {
        Email = email;
        return this;
    }

    public  boolean hasphone()
    {
        return isok;
    }
    public String getShortNumber() {
        return shortNumber;
    }

    public MemberBasicModel setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public MemberBasicModel setPhone(String phone) {
        isok=true;
        this.phone = phone;
        return this;
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        // The order here is name, phone, id, avatar, email, which differs from
        // toMeetingAcitivityString, so this output does not fit toModel.
        return memberName +"#"+ phone+"#"+memberId+"#"+avatar+"#"+Email;
    }

    /**
     * No field may contain '#', because toModel splits on it and a stray separator would shift
     * every later field.
     */
    public String toMeetingAcitivityString() {
        return memberId+"#"+memberName +"#"+avatar+"#"+ phone+"#"+shortNumber+"#"+Email;
    }

    public static MemberBasicModel toModel(String str) {
        // The regex [#] matches a literal '#'. String.split drops trailing empty pieces, so
        // "7#Ann##" yields two elements, and the fields beyond them keep their empty default.
        String split[] = str.split("[#]");
        String Aid = "";
        String Aname = "";
        String Aavatar = "";
        String Aphone = "";
        String shortNumber="";
        String Email="";
        // Indices above 5 match no case and are ignored. For example, "7#Ann#a.png#555#12#e" gives
        // id 7, name Ann, avatar a.png, phone 555, shortNumber 12 and Email e.
        for (int i = 0; i < split.length; i++) {
            switch (i) {
                case 0:
                    Aid = split[0];
                    break;
                case 1:
                    Aname = split[1];
                    break;
                case 2:
                    Aavatar = split[2];
                    break;
                case 3:
                    Aphone = split[3];
                    break;
                case 4:
                    shortNumber = split[4];
                    break;
                case 5:
                    Email = split[5];
                    break;
            }
        }
        return new MemberBasicModel(Aid, Aname, Aavatar,Aphone,shortNumber,Email);
    }
    /**
     * Required by Parcelable; createFromParcel hands the parcel to the Parcel constructor.
     */
    public static final Creator<MemberBasicModel> CREATOR = new Creator<MemberBasicModel>() {
        @Override
        public MemberBasicModel[] newArray(int size) {
            return new MemberBasicModel[size];
        }

        @Override
        public MemberBasicModel createFromParcel(Parcel source) {
            return new MemberBasicModel(source);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(memberId);
        out.writeString(memberName);
        out.writeString(avatar);
        out.writeString(phone);
        out.writeString(Email);
    }
}
