/*
 * Holds one conference member's name, online state, host ability, phone number and hidden app
 * info, and lets Android pass it between components inside a Parcel. The Parcel constructor
 * rebuilds the object by reading the five fields in exactly the order writeToParcel writes them,
 * and CREATOR links the two for the framework.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import android.os.Parcel;
import android.os.Parcelable;

public class ConferenceMember implements Parcelable{
	//会议成员
	private String MemberName; //成员
	private int State; //加入状态 0 不在线1在线
	private int Ability; //参会能力 1 主持人 0参会人
	private String Tel; //成员号码
	private String AppInfo; //应用隐藏信息
	
	 /**
	  * Framework hook that rebuilds members and arrays of members from a Parcel; Android requires
	  * it to be a public static final field named CREATOR.
	  */
	 public static final Parcelable.Creator<ConferenceMember> CREATOR = new Parcelable.Creator<ConferenceMember>() {    
         public ConferenceMember createFromParcel(Parcel in) {    
             return new ConferenceMember(in);    
         }    
     
         public ConferenceMember[] newArray(int size) {    
             return new ConferenceMember[size];    
         }    
     }; 
     
     public ConferenceMember() {
	}
     
     /**
      * Reads string, int, int, string, string in the same order writeToParcel writes them;
      * reordering one side without the other shifts every later value.
      */
     public ConferenceMember(Parcel in) {  
    	 MemberName = in.readString();
    	 State = in.readInt();
    	 Ability = in.readInt();
    	 Tel = in.readString();
    	 AppInfo = in.readString();
     }  
	 
	public String getMemberName() {
		return MemberName;
	}
	
	public void setMemberName(String memberName) {
		MemberName = memberName;
	}
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getAbility() {
		return Ability;
	}
	public void setAbility(int ability) {
		Ability = ability;
	}
	public String getTel() {
		return Tel;
	}
	public void setTel(String tel) {
		Tel = tel;
	}
	public String getAppInfo() {
		return AppInfo;
	}

	public void setAppInfo(String appInfo) {
		AppInfo = appInfo;
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {  
		dest.writeString(MemberName);  
	    dest.writeInt(State);  
	    dest.writeInt(Ability);
	    dest.writeString(Tel);
	    dest.writeString(AppInfo);
    } 
}
