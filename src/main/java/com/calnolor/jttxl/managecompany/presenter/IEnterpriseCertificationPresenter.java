package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 企业认证接口定义
 *
 */
public interface IEnterpriseCertificationPresenter extends IActivityResult, ICertificationStepPresenter {
}
