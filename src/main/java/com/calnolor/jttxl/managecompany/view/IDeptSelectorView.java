package com.calnolor.jttxl.managecompany.view;

/**
 * 部门选择界面
 */
public interface IDeptSelectorView  extends IManageEntranceView {
}
