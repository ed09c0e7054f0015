/*
 * Base contract for department screens: reloading the current department list and opening one
 * department.
 */
package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.managecompany.bean.BaseContactBean;

/**
 * 部门管理的业务接口定义
 *
 */
public interface IDeptManagePresenter {

    void refreshDepts();

    /**
     * 打开指定的部门
     *
     * @param dept 要打开的部门
     */
    void openDept(BaseContactBean dept);
}
