package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.managecompany.bean.BaseContactBean;

/**
 * 部门选择控制器接口定义
 *
 */
public interface IDeptSelectorPresenter extends IDeptManagePresenter {

    /**
     * 确认部门选择
     *
     * @param dept 确认选中的部门
     */
    void confirmSelection(BaseContactBean dept);
}
