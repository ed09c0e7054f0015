package com.calnolor.jttxl.managecompany.presenter;

/**
 * 搜索通讯录接口定义
 *
 */
public interface ILocalContactPresenter {

    /**
     * 按照查找类型设置，加载联系人列表
     */
    void loadContactsByType(int findtype);

    /**
     * 查找指定的联系人信息
     *
     * @param keyword 查找关键字
     */
    void searchContacts(String keyword);
}
