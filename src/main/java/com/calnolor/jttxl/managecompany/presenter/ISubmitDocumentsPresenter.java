package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 资料提交控制器接口定义
 *
 */
public interface ISubmitDocumentsPresenter extends IActivityResult {

    /**
     * 可选择图片或照片
     */
    void pickDocument();

    /**
     * 浏览选择的文件
     */
    void previewDocument();

    /**
     * 上传选择的文件
     */
    void uploadDocuments();
}
