/*
 * View contract the presenter drives: two member lists, the delete count, reading the current
 * selection and removing a chip. It also inherits the loading and toast calls from INetworkView.
 */
package com.calnolor.jttxl.groupmanage.view;

import com.calnolor.jttxl.network.view.INetworkView;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.List;

public interface IGroupDeleteMemberView extends INetworkView{
    void showSelectableMembers(List<WeixinInfo> members);

    void showDeletedMembers(List<WeixinInfo> selectedMembers);

    void setDeleteCount(int count);

    List<WeixinInfo> getSelectedMembers();

    void removeSelectedMember(WeixinInfo member);
}
