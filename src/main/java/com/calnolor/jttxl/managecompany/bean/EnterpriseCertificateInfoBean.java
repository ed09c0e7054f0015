/*
 * Holds three strings: company details, member level and region info. It moves between Android
 * components as a Parcelable. EnterpriseInfoModel reads it from the "info" intent extra and parses
 * each non-empty string as JSON.
 */
package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterpriseCertificateInfoBean implements Parcelable {
	private String corpPrefectInfo;
	private String memberLevel;
	private String regionInfo;

	public String getCorpPrefectInfo() {
		return corpPrefectInfo;
	}

	public void setCorpPrefectInfo(String corpPrefectInfo) {
		this.corpPrefectInfo = corpPrefectInfo;
	}

	public String getRegionInfo() {
		return regionInfo;
	}

	public void setRegionInfo(String regionInfo) {
		this.regionInfo = regionInfo;
	}

	public String getMemberLevel() {
		return memberLevel;
	}

	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes in the order company details, member level, region. The private Parcel constructor
	 * reads in the same order, so a change to one must be made to the other as well.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getCorpPrefectInfo());
		dest.writeString(getMemberLevel());
		dest.writeString(getRegionInfo());
	}
	
	public EnterpriseCertificateInfoBean(){
		
	}
	
	private EnterpriseCertificateInfoBean(Parcel in) {
		setCorpPrefectInfo(in.readString());
		setMemberLevel(in.readString());
		setRegionInfo(in.readString());
    }
	
	public static final Parcelable.Creator<EnterpriseCertificateInfoBean> CREATOR = new Parcelable.Creator<EnterpriseCertificateInfoBean>()
			{
				public EnterpriseCertificateInfoBean createFromParcel(Parcel in) {
					return new EnterpriseCertificateInfoBean(in);
				}

				public EnterpriseCertificateInfoBean[] newArray(int size) {
					return new EnterpriseCertificateInfoBean[size];
				}
			};
}
