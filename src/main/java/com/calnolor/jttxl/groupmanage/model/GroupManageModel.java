/*
 * Connects the group-delete screen to the data and network layers. Member lookups go to
 * WeixinService by id. Removals are joined into one comma-separated id string and sent through
 * GroupOp, with the logged-in member as the one making the change.
 */
package com.calnolor.jttxl.groupmanage.model;

import android.content.Context;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;

import java.util.ArrayList;
import java.util.List;

public class GroupManageModel implements IGroupManageModel {
    @Override
    public List<WeixinInfo> queryWeixinInfos(ArrayList<String> ids) {
        // A fresh WeixinService is made on each call, and its member list is returned as it comes
        // back.
        return new WeixinService().getMembersByIds(ids);
    }

    @Override
    public void removeMembers(Context context, long groupId, List<WeixinInfo> selectedMembers, final GroupOp.ResultCallback callback) {
        // Builds ids as "a,b,c": a comma goes before every id except the first, so for ids 4 and 9
        // the result is "4,9" with no trailing separator.
        StringBuilder members = new StringBuilder();
        if (selectedMembers != null && !selectedMembers.isEmpty()) {
            for (WeixinInfo selectedMember : selectedMembers) {
                if (members.length() > 0) {
                    members.append(",");
                }
                members.append(selectedMember.getId());
            }
            GroupOp.getInstance(context).removeTaskMembers(groupId, LoginUtil.getCurrentMemberId(), members.toString(), callback);
        } else {
            // With nothing to remove, success is reported at once with null data and the current
            // time, and no network call is made.
            callback.onSuccess(null, System.currentTimeMillis());
        }
    }
}
