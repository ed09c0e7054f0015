/*
 * Department settings form: the name can be read and written, while the parent department name is
 * display-only.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.network.view.INetworkView;

/**
 * 设置部门名称和上级部门界面
 */
public interface ISetDeptView extends INetworkView {
    String getDeptName();
    void setDeptName(String name);
    void setSuperDeptName(String name);
}
