package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 添加子部门接口定义
 *
 */
public interface IAddSubDeptPresenter extends IActivityResult {
    /**
     * 选择父部门
     */
    void selectParentDept();

    /**
     * 提交子部门信息
     */
    void submitSubDept();
}
