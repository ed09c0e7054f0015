/*
 * Reads the new sub-department name and displays the chosen parent department.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.network.view.INetworkView;

public interface IAddSubDeptView extends INetworkView{
    String getDeptName();
    void setSuperDeptName(String  deptName);
}
