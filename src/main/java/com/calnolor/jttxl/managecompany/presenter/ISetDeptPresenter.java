package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;

/**
 * 设置部门业务接口定义
 *
 */
public interface ISetDeptPresenter extends IActivityResult {

    /**
     * 打开部门设置列表
     *
     */
    void openDeptSetting();

    /**
     * 保存部门信息
     */
    void saveDept();

    /**
     * 删除部门，并且关闭编辑界面
     */
    void deleteDept();
}
