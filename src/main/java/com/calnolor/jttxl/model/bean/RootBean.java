package com.calnolor.jttxl.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 彩云（139 云盘）登录结果 root：账号、token、用户 id 等，经 Intent 传给云盘页面
 */
public class RootBean implements Parcelable {

    /**
     * All nineteen fields are strings. Times such as expiretime and expiryDate stay as received
     * text and are not parsed here.
     */
    private String account;
    /**
     * token and authToken are separate values from the login result. Neither is derived from the
     * other here.
     */
    private String token;
    private String userid;
    private String loginid;
    private String userType;
    private String imspwd;
    private String sbc;
    private String domain;
    private String svnlist;
    private String svnuser;
    private String svnpwd;
    private String heartime;
    private String funcId;
    private String expiretime;
    private String authToken;
    private String deviceid;
    private String expiryDate;
    private String areaCode;
    private String srvInfoVer;

    public RootBean() {
    }

    /**
     * Reads the nineteen strings in exactly the order writeToParcel writes them. If a field is
     * added or moved in only one place, every later field shifts by one.
     */
    protected RootBean(Parcel in) {
        account = in.readString();
        token = in.readString();
        userid = in.readString();
        loginid = in.readString();
        userType = in.readString();
        imspwd = in.readString();
        sbc = in.readString();
        domain = in.readString();
        svnlist = in.readString();
        svnuser = in.readString();
        svnpwd = in.readString();
        heartime = in.readString();
        funcId = in.readString();
        expiretime = in.readString();
        authToken = in.readString();
        deviceid = in.readString();
        expiryDate = in.readString();
        areaCode = in.readString();
        srvInfoVer = in.readString();
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLoginid() {
        return loginid;
    }

    public void setLoginid(String loginid) {
        this.loginid = loginid;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getImspwd() {
        return imspwd;
    }

    public void setImspwd(String imspwd) {
        this.imspwd = imspwd;
    }

    public String getSbc() {
        return sbc;
    }

    public void setSbc(String sbc) {
        this.sbc = sbc;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getSvnlist() {
        return svnlist;
    }

    public void setSvnlist(String svnlist) {
        this.svnlist = svnlist;
    }

    public String getSvnuser() {
        return svnuser;
    }

    public void setSvnuser(String svnuser) {
        this.svnuser = svnuser;
    }

    public String getSvnpwd() {
        return svnpwd;
    }

    public void setSvnpwd(String svnpwd) {
        this.svnpwd = svnpwd;
    }

    public String getHeartime() {
        return heartime;
    }

    public void setHeartime(String heartime) {
        this.heartime = heartime;
    }

    public String getFuncId() {
        return funcId;
    }

    public void setFuncId(String funcId) {
        this.funcId = funcId;
    }

    public String getExpiretime() {
        return expiretime;
    }

    public void setExpiretime(String expiretime) {
        this.expiretime = expiretime;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getSrvInfoVer() {
        return srvInfoVer;
    }

    public void setSrvInfoVer(String srvInfoVer) {
        this.srvInfoVer = srvInfoVer;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order matches the Parcel constructor field by field, from account through
        // srvInfoVer.
        dest.writeString(account);
        dest.writeString(token);
        dest.writeString(userid);
        dest.writeString(loginid);
        dest.writeString(userType);
        dest.writeString(imspwd);
        dest.writeString(sbc);
        dest.writeString(domain);
        dest.writeString(svnlist);
        dest.writeString(svnuser);
        dest.writeString(svnpwd);
        dest.writeString(heartime);
        dest.writeString(funcId);
        dest.writeString(expiretime);
        dest.writeString(authToken);
        dest.writeString(deviceid);
        dest.writeString(expiryDate);
        dest.writeString(areaCode);
        dest.writeString(srvInfoVer);
    }

    /**
     * Parcel finds this field by the name CREATOR. It must stay public static final for the bean
     * to be rebuilt from an Intent.
     */
    public static final Creator<RootBean> CREATOR = new Creator<RootBean>() {
        @Override
        public RootBean createFromParcel(Parcel in) {
            return new RootBean(in);
        }

        @Override
        public RootBean[] newArray(int size) {
            return new RootBean[size];
        }
    };
}
