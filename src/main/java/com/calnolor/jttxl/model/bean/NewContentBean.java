/*
 * Describes one content item by id, name, upload-needed flag, etag, overridden flag and version,
 * all kept as strings with no parsing or checks. It is the element type that NewContentIDListBean
 * and UploadBean nest.
 */
package com.calnolor.jttxl.model.bean;

public class NewContentBean  {
    private String contentID;
    private String contentName;
    /**
     * This and overridenFlag are both strings, so what each flag means rests on how callers read
     * the text.
     */
    private String isNeedUpload;
    private String fileEtag;
    private String overridenFlag;
    /**
     * Version is also a string; ordering versions needs parsing outside this class.
     */
    private String fileVersion;

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getContentName() {
        return contentName;
    }

    public void setContentName(String contentName) {
        this.contentName = contentName;
    }

    public String getIsNeedUpload() {
        return isNeedUpload;
    }

    public void setIsNeedUpload(String isNeedUpload) {
        this.isNeedUpload = isNeedUpload;
    }

    public String getFileEtag() {
        return fileEtag;
    }

    public void setFileEtag(String fileEtag) {
        this.fileEtag = fileEtag;
    }

    public String getOverridenFlag() {
        return overridenFlag;
    }

    public void setOverridenFlag(String overridenFlag) {
        this.overridenFlag = overridenFlag;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(String fileVersion) {
        this.fileVersion = fileVersion;
    }
}
