/*
 * Holds the patch metadata that the update check maps from the server's response_data JSON through
 * these setters. The fields are a force-update flag, whether a patch is offered, its number and
 * its download URL.
 */
package com.calnolor.jttxl.androidrn.update;

public class BundleUpdateInfo {

    private int isForceUpdate;
    /**
     * The update check downloads a patch only when this is true and patchNum differs from the
     * number after the underscore in the stored version record.
     */
    private boolean patch;//true or false
    private String patchNum; //补丁包的版本号
    private String patchUrl;


    public void setIsForceUpdate(int isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public void setPatch(boolean patch) {
        this.patch = patch;
    }

    public boolean getPatch() {
        return patch;
    }

    public void setPatchNum(String patchNum) {
        this.patchNum = patchNum;
    }

    public String getPatchNum() {
        return patchNum;
    }

    /**
     * Returns the same field as getPatch, under the boolean-style getter name.
     */
    public boolean isPatch() {
        return patch;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public void setPatchUrl(String patchUrl) {
        this.patchUrl = patchUrl;
    }

    @Override
    public String toString() {
        return "BundleUpdateInfo{" +
                "isForceUpdate=" + isForceUpdate +
                ", patch=" + patch +
                ", patchNum='" + patchNum + '\'' +
                ", patchUrl='" + patchUrl + '\'' +
                '}';
    }
}
