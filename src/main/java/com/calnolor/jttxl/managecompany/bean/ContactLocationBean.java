/*
 * Holds a contact's phone number, sort key, type and index letter, with id and name kept by
 * BaseContactBean, and can be passed through a Parcel. getAlpha works out the index letter from
 * the sort key on first use and keeps it in alpha. compareTo orders beans by that letter and puts
 * "#" entries first.
 */
package com.calnolor.jttxl.managecompany.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.util.ToPinYin;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class ContactLocationBean extends BaseContactBean implements
		Comparable<ContactLocationBean> {
	private String phoneNum;
	private String sortKey;
	private int type = 1;
	/**
	 * Cached index letter. Once set, later setSortKey calls do not change it; only setAlpha
	 * replaces it.
	 */
	private String alpha;

	public ContactLocationBean() {
		super();
	}

	/**
	 * Latin first characters give their upper case, e.g. "zhang" gives "Z". Non-ASCII first
	 * characters give the first letter of their full pinyin. Anything else, or an empty or null
	 * sort key, gives "#".
	 */
	public String getAlpha() {
		if (alpha == null) {
			if (sortKey != null && sortKey.trim().length() > 0) {
				char str = sortKey.charAt(0);
				if ((str >= 'a' && str <= 'z') || (str >= 'A' && str <= 'Z')) {
					alpha = String.valueOf(str).toUpperCase();
				} else if (str > 0x80) {
					try {
						String pinyin = ToPinYin.getFullPinYin(sortKey);
						if (StringUtils.isNotEmpty(pinyin))
							alpha = pinyin.toUpperCase().substring(0, 1);
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						// A pinyin failure leaves alpha null, so the fallback below gives "#".
						e.printStackTrace();
					}
				}
			}
		}
		if (alpha == null) {
			alpha = "#";
		}
		return alpha;
	}

	public void setAlpha(String alpha) {
		this.alpha = alpha;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() {
		return type;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phoneNum);
		dest.writeString(sortKey);
		// The constructor below must read the fields in this same order. The cached letter travels
		// with the bean, so the copy keeps it. Type is not written, so a copy from a Parcel has
		// type 1.
		dest.writeString(alpha);
		dest.writeString(getId());
		dest.writeString(getName());
	}

	protected ContactLocationBean(Parcel in) {
		this.phoneNum = in.readString();
		this.sortKey = in.readString();
		this.alpha = in.readString();
		setId(in.readString());
		setName(in.readString());
	}

	public static final Parcelable.Creator<ContactLocationBean> CREATOR = new Parcelable.Creator<ContactLocationBean>() {
		@Override
		public ContactLocationBean createFromParcel(Parcel source) {
			return new ContactLocationBean(source);
		}

		@Override
		public ContactLocationBean[] newArray(int size) {
			return new ContactLocationBean[size];
		}
	};

	/**
	 * Equal letters return 0. "#" sorts before any letter. A null argument makes this bean the
	 * greater one.
	 */
	@Override
	public int compareTo(ContactLocationBean another) {
		if(another != null){
			String anotherAlpha = another.getAlpha();
			if (this.getAlpha().equals(anotherAlpha)) {
				return 0;
			} else if ("#".equals(this.getAlpha())) {
				return -1;
			} else if ("#".equals(anotherAlpha)) {
				return 1;
			}
			return this.getAlpha().compareTo(anotherAlpha);
		}
		return 1;
	}

}
