/*
 * Management entry screen: shows a mixed list of departments and contacts and receives add-worker
 * and add-department clicks.
 */
package com.calnolor.jttxl.managecompany.view;

import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.network.view.INetworkView;

import java.util.List;

/**
 * 管理入口界面
 */
public interface IManageEntranceView extends INetworkView{
    void showContacts(List<BaseContactBean> contacts);
    void onAddWorkerClick();
    void onAddDeptClick();
}
