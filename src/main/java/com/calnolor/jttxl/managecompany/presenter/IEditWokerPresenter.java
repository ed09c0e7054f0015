/*
 * Worker editing contract: confirming the edit and choosing a department.
 */
package com.calnolor.jttxl.managecompany.presenter;

/**
 * 编辑员工业务接口定义
 *
 */
public interface IEditWokerPresenter extends IManageWorkerPresenter {

    /**
     * 进行编辑确认
     */
    void submitEdit();

    void chooseDept();
}
