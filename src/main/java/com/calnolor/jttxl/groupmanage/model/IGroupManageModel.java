/*
 * Contract the delete presenter uses to look up members by id and to remove group members; the
 * removal outcome arrives through a GroupOp.ResultCallback rather than a return value.
 */
package com.calnolor.jttxl.groupmanage.model;

import android.content.Context;

import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;

import java.util.ArrayList;
import java.util.List;

public interface IGroupManageModel {
    List<WeixinInfo> queryWeixinInfos(ArrayList<String> ids);

    void removeMembers(Context context, long groupId, List<WeixinInfo> selectedMembers, GroupOp.ResultCallback callback);
}
