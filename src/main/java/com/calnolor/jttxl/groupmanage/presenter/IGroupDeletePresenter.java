/*
 * Actions the delete-member screen forwards to the presenter: refreshing the selection, dropping a
 * chip, filtering by search and confirming the delete.
 */
package com.calnolor.jttxl.groupmanage.presenter;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

public interface IGroupDeletePresenter {
    void refreshDeleteList();

    void removeMember(WeixinInfo member);

    void filterMembers(String filter);

    void deleteSelectedMembers();
}
