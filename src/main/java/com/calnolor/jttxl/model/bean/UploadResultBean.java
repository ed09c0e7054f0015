/*
 * Holds an upload task's id, a redirection URL and a content id list, stored as given without
 * validation.
 */
package com.calnolor.jttxl.model.bean;

public class UploadResultBean {
    private String uploadTaskID;
    private String redirectionUrl;
    /**
     * Named newContentIDList here but newContentIDListBean in UploadBean, so if both are filled by
     * Gson with default naming they read different JSON keys.
     */
    private NewContentIDListBean newContentIDList;

    public String getUploadTaskID() {
        return uploadTaskID;
    }

    public void setUploadTaskID(String uploadTaskID) {
        this.uploadTaskID = uploadTaskID;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public void setRedirectionUrl(String redirectionUrl) {
        this.redirectionUrl = redirectionUrl;
    }

    public NewContentIDListBean getNewContentIDList() {
        return newContentIDList;
    }

    public void setNewContentIDList(NewContentIDListBean newContentIDList) {
        this.newContentIDList = newContentIDList;
    }
}
