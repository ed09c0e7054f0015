package com.chinamobile.icloud.im.sync.model;

/*
 * Stand-in for the China Mobile contact-backup SDK (its cloud service can't be had): the called
 * members only. The "cloud" copy is a snapshot file in the app's private storage, one per
 * device; uploading writes the phone's contacts to it, downloading adds the snapshot's missing
 * contacts back to the phone.
 */
public class Auth {

    private String session;
    private String apkVersion;
    private String channelId;
    private String deviceId;
    /** 1: the session is valid; 0: it has expired */
    private int result_code = 1;

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getResult_code() {
        return result_code;
    }
}
