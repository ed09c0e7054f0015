package com.calnolor.jttxl.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 彩云登录结果中的用户扩展信息
 */
public class UserExtInfoBean implements Parcelable {

    private String isRegWeibo;
    private String accessToken;

    public UserExtInfoBean() {
    }

    /**
     * Reads isRegWeibo then accessToken, the same order writeToParcel uses. Swapping one side
     * swaps the two values.
     */
    protected UserExtInfoBean(Parcel in) {
        isRegWeibo = in.readString();
        accessToken = in.readString();
    }

    public String getIsRegWeibo() {
        return isRegWeibo;
    }

    public void setIsRegWeibo(String isRegWeibo) {
        this.isRegWeibo = isRegWeibo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isRegWeibo);
        dest.writeString(accessToken);
    }

    /**
     * Parcel looks up this public static final field by name when the bean comes back out of an
     * Intent.
     */
    public static final Creator<UserExtInfoBean> CREATOR = new Creator<UserExtInfoBean>() {
        @Override
        public UserExtInfoBean createFromParcel(Parcel in) {
            return new UserExtInfoBean(in);
        }

        @Override
        public UserExtInfoBean[] newArray(int size) {
            return new UserExtInfoBean[size];
        }
    };
}
