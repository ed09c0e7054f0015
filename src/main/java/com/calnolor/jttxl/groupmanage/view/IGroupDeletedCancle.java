/*
 * Callback fired when a chip in the to-delete row is tapped.
 */
package com.calnolor.jttxl.groupmanage.view;

import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

public interface IGroupDeletedCancle {
    void onDeletedMemberClick(WeixinInfo member);
}
