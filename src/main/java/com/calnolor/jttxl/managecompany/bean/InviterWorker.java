/*
 * Holds an invited worker's user id, phone number, name and duty. Only the phone number and name
 * go through a Parcel, so a copy read back from one has userId and inviterDuty null.
 */
package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class InviterWorker implements Parcelable{
	private String userId;
	private String inviterTelNum;
	private String inviterName;
	private String inviterDuty;

	public InviterWorker() {
		super();
	}
	
	/**
	 * Reads the phone number and then the name, matching the order writeToParcel writes them.
	 * Adding a field means changing both places in the same position.
	 */
	public InviterWorker(Parcel in) {		
		this.setInviterTelNum(in.readString());
		this.setInviterName(in.readString());
	}
	
	public static final Creator<InviterWorker> CREATOR = new Creator<InviterWorker>() {
		
		@Override
		public InviterWorker[] newArray(int size) {
			return new InviterWorker[size];
		}
		
		@Override
		public InviterWorker createFromParcel(Parcel source) {
			return new InviterWorker(source);
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(inviterTelNum);
		dest.writeString(inviterName);		
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInviterTelNum() {
		return inviterTelNum;
	}

	public void setInviterTelNum(String inviterTelNum) {
		this.inviterTelNum = inviterTelNum;
	}

	public String getInviterName() {
		return inviterName;
	}

	public void setInviterName(String inviterName) {
		this.inviterName = inviterName;
	}

	public String getInviterDuty() {
		return inviterDuty;
	}

	public void setInviterDuty(String inviterDuty) {
		this.inviterDuty = inviterDuty;
	}

}
