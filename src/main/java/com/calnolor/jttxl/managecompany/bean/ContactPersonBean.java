package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 人员：手机号、职务、头像，以及所在部门的ID和名称。
 */
public class ContactPersonBean extends BaseContactBean {
	private String phoneNum;
	private String job;
	private String headUrl;
	/**
	 * dept holds the department id and deptName its display name. The two are set separately and
	 * nothing keeps them in step.
	 */
	private String dept;
	private String deptName;

	public ContactPersonBean() {
		super();
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	@Override
	public int getType() {
		// 1 marks a person, as in the BaseContactBean type contract.
		return 1;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads these seven strings back in this same order. A new field
		// must be appended in both places.
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeString(phoneNum);
		dest.writeString(job);
		dest.writeString(headUrl);
		dest.writeString(dept);
		dest.writeString(deptName);
	}

	/**
	 * writeString and readString carry null through unchanged, so an unset field is still null
	 * after unparcelling.
	 */
	protected ContactPersonBean(Parcel in) {
		setId(in.readString());
		setName(in.readString());
		this.phoneNum = in.readString();
		this.job = in.readString();
		this.headUrl = in.readString();
		this.dept = in.readString();
		this.deptName = in.readString();
	}

	public static final Parcelable.Creator<ContactPersonBean> CREATOR = new Parcelable.Creator<ContactPersonBean>() {
		@Override
		public ContactPersonBean createFromParcel(Parcel source) {
			return new ContactPersonBean(source);
		}

		@Override
		public ContactPersonBean[] newArray(int size) {
			return new ContactPersonBean[size];
		}
	};
}
