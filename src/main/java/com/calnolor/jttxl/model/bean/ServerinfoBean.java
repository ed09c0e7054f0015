package com.calnolor.jttxl.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 彩云登录结果中的服务器信息
 */
public class ServerinfoBean implements Parcelable {

    private String calURL;
    private String testTermConnectURL;

    public ServerinfoBean() {
    }

    /**
     * Reads calURL then testTermConnectURL, the same order writeToParcel uses. Swapping one side
     * swaps the two URLs.
     */
    protected ServerinfoBean(Parcel in) {
        calURL = in.readString();
        testTermConnectURL = in.readString();
    }

    public String getCalURL() {
        return calURL;
    }

    public void setCalURL(String calURL) {
        this.calURL = calURL;
    }

    public String getTestTermConnectURL() {
        return testTermConnectURL;
    }

    public void setTestTermConnectURL(String testTermConnectURL) {
        this.testTermConnectURL = testTermConnectURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(calURL);
        dest.writeString(testTermConnectURL);
    }

    /**
     * Parcel looks up this public static final field by name when the bean comes back out of an
     * Intent.
     */
    public static final Creator<ServerinfoBean> CREATOR = new Creator<ServerinfoBean>() {
        @Override
        public ServerinfoBean createFromParcel(Parcel in) {
            return new ServerinfoBean(in);
        }

        @Override
        public ServerinfoBean[] newArray(int size) {
            return new ServerinfoBean[size];
        }
    };
}
