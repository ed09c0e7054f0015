package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 员工管理的业务控制器
 *
 */
public interface IManageWorkerPresenter extends IActivityResult {

    /**
     * 启动部门选择器
     */
    void pickDept();

    /**
     * 启动岗位选择器
     */
    void pickWorkerRole();
}
