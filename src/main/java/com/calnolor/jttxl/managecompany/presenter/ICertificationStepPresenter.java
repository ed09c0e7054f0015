package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 企业认证各步骤的接口定义
 *
 */
public interface ICertificationStepPresenter extends IActivityResult {

    /**
     * 企业信息步骤
     */
    void notifyPending();

    /**
     * 认证公函步骤
     */
    void notifyReviewing();

    /**
     * 提交认证
     */
    void notifyCompleted();
}
