/*
 * Holds the reply to creating a conference: return code, message, conference id and the host and
 * participant passwords, tied to the request id. It is Parcelable so it can move between Android
 * components, which means the Parcel constructor and writeToParcel must agree field by field on
 * order and type.
 */
package com.rennodor.anhui.huiyilibrary.model.to.response;

import android.os.Parcel;
import android.os.Parcelable;

public class CreateConferenceResp implements Parcelable{
	//创建会议返回的数据 对应的实体bean
	private String FId; //控制器请求在平台上的唯一ID，用于区别多个请求时平台
	private int RetCode; //返回状态码信息(成功状态码为:200 ,其它为异常)
	private String Msg;//具体信息描述
	private String ConfId; //8位数字串
	private String MgrPwd; //6位数字，主持人口令
	private String JoinPwd; //6位数字，参会人口令
	
	
	public String getFId() {
		return FId;
	}
	public void setFId(String fId) {
		FId = fId;
	}
	public int getRetCode() {
		return RetCode;
	}
	public void setRetCode(int retCode) {
		RetCode = retCode;
	}
	public String getMsg() {
		return Msg;
	}
	public void setMsg(String msg) {
		Msg = msg;
	}
	public String getConfId() {
		return ConfId;
	}
	public void setConfId(String confId) {
		ConfId = confId;
	}
	public String getMgrPwd() {
		return MgrPwd;
	}
	public void setMgrPwd(String mgrPwd) {
		MgrPwd = mgrPwd;
	}
	public String getJoinPwd() {
		return JoinPwd;
	}
	public void setJoinPwd(String joinPwd) {
		JoinPwd = joinPwd;
	}
	
	
	public CreateConferenceResp() {
	}
	
	/**
	 * Reads FId, RetCode, Msg, ConfId, MgrPwd, JoinPwd in that order, matching writeToParcel;
	 * RetCode is the only int, so any reorder would misread it and every field after it.
	 */
	public CreateConferenceResp(Parcel in) {
		FId = in.readString();
		RetCode = in.readInt();
		Msg = in.readString();
		ConfId = in.readString();
		MgrPwd= in.readString();
		JoinPwd= in.readString();
	}

	/**
	 * flags is not used; all six fields are written unconditionally, in the order the Parcel
	 * constructor reads them back.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(FId);
		dest.writeInt(RetCode);
		dest.writeString(Msg);
		dest.writeString(ConfId);
		dest.writeString(MgrPwd);
		dest.writeString(JoinPwd);
		
		
	}
    //CREATOR必须是static字段，否则反序列化时找不到
    public static final Parcelable.Creator<CreateConferenceResp> CREATOR = new Parcelable.Creator<CreateConferenceResp>() {    
        public CreateConferenceResp[] newArray(int size) {    
            return new CreateConferenceResp[size];    
        }    
     
        public CreateConferenceResp createFromParcel(Parcel in) {    
            return new CreateConferenceResp(in);    
        }    
    }; 

	@Override
	public int describeContents() {
		return 0;
	}
}
