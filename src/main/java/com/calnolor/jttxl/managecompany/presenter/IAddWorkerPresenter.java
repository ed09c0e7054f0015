/*
 * Adds local-contact import and worker submission, which takes a member type byte.
 */
package com.calnolor.jttxl.managecompany.presenter;

/**
 * 添加员工的业务接口定义
 *
 */
public interface IAddWorkerPresenter extends IManageWorkerPresenter {

    /**
     * 打开本地联系人界面
     */
    void openLocalContact();

    void submitWorker(byte memberType);

}
