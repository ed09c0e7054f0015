package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 部门，count 为部门下的人数。
 */
public class ContactDeptBean extends BaseContactBean {
	private int count;

	public ContactDeptBean() {
		super();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public int getType() {
		// 0 marks a department, as in the BaseContactBean type contract.
		return 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is id, name, count and must match the Parcel constructor below. Changing one
		// without the other misreads every later field.
		dest.writeString(getId());
		dest.writeString(getName());
		dest.writeInt(count);
	}

	protected ContactDeptBean(Parcel in) {
		setId(in.readString());
		setName(in.readString());
		this.count = in.readInt();
	}

	public static final Parcelable.Creator<ContactDeptBean> CREATOR = new Parcelable.Creator<ContactDeptBean>() {
		@Override
		public ContactDeptBean createFromParcel(Parcel source) {
			return new ContactDeptBean(source);
		}

		@Override
		public ContactDeptBean[] newArray(int size) {
			return new ContactDeptBean[size];
		}
	};
}
