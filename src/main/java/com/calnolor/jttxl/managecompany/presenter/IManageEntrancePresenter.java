/*
 * Contract for the organization entrance screen, combining activity-result handling and department
 * browsing with refreshing, editing, removing and moving entries.
 */
package com.calnolor.jttxl.managecompany.presenter;

import com.calnolor.jttxl.createcompany.model.IActivityResult;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;

/**
 * 组织结构入口控制器接口定义
 *
 */
public interface IManageEntrancePresenter extends IActivityResult, IDeptManagePresenter {

    /**
     * 刷新当前入口列表
     */
    void refreshEntrance();

    /**
     * 编辑指定入口
     *
     * @param entry 要编辑的入口
     */
    void editEntry(BaseContactBean entry);

    /**
     * 删除指定入口
     *
     * @param entry 要删除的入口
     */
    void removeEntry(BaseContactBean entry);

    /**
     * Moves the given entry; like edit and remove, it takes the entry itself.
     */
    void moveEntry(BaseContactBean entry);
}
