/*
 * Carries a login flag plus three bean references, and can cross Android component or process
 * boundaries as a Parcelable. Only loginId is written to and read from the parcel, so a copy
 * rebuilt through CREATOR has the flag but null rootBean, userExtInfoBean and serverinfoBean.
 */
package com.calnolor.jttxl.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CloudRool implements Parcelable {
    private boolean loginId;
    private RootBean rootBean;
    private UserExtInfoBean userExtInfoBean;
    private ServerinfoBean serverinfoBean;

    /**
     * Reads the single byte that writeToParcel wrote; any nonzero byte means true, so the read
     * order must stay in step with the write.
     */
    protected CloudRool(Parcel in) {
        loginId = in.readByte() != 0;
    }


    public boolean isLoginId() {
        return loginId;
    }

    public void setLoginId(boolean loginId) {
        this.loginId = loginId;
    }

    public RootBean getRootBean() {
        return rootBean;
    }

    public void setRootBean(RootBean rootBean) {
        this.rootBean = rootBean;
    }

    public UserExtInfoBean getUserExtInfoBean() {
        return userExtInfoBean;
    }

    public void setUserExtInfoBean(UserExtInfoBean userExtInfoBean) {
        this.userExtInfoBean = userExtInfoBean;
    }

    public ServerinfoBean getServerinfoBean() {
        return serverinfoBean;
    }

    public void setServerinfoBean(ServerinfoBean serverinfoBean) {
        this.serverinfoBean = serverinfoBean;
    }


    public static final Creator<CloudRool> CREATOR = new Creator<CloudRool>() {
        @Override
        public CloudRool createFromParcel(Parcel in) {
            return new CloudRool(in);
        }

        @Override
        public CloudRool[] newArray(int size) {
            return new CloudRool[size];
        }
    };

    public CloudRool() {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes the flag as 1 or 0, the one byte the parcel constructor expects.
        dest.writeByte((byte) (loginId ? 1 : 0));
    }
}
