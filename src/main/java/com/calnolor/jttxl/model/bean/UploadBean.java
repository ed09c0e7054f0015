/*
 * Groups the parts of an upload reply: a result, a content item, an upload result and a content id
 * list, each a separate nullable reference set through its own setter.
 */
package com.calnolor.jttxl.model.bean;

public class UploadBean {
    private ResultBean result;
    private NewContentBean newContentBean;
    private UploadResultBean uploadResultBean;
    /**
     * This list is held apart from the one inside UploadResultBean; setting one does not change
     * the other.
     */
    private NewContentIDListBean newContentIDListBean;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public NewContentBean getNewContentBean() {
        return newContentBean;
    }

    public void setNewContentBean(NewContentBean newContentBean) {
        this.newContentBean = newContentBean;
    }

    public UploadResultBean getUploadResultBean() {
        return uploadResultBean;
    }

    public void setUploadResultBean(UploadResultBean uploadResultBean) {
        this.uploadResultBean = uploadResultBean;
    }

    public NewContentIDListBean getNewContentIDListBean() {
        return newContentIDListBean;
    }

    public void setNewContentIDListBean(NewContentIDListBean newContentIDListBean) {
        this.newContentIDListBean = newContentIDListBean;
    }
}
