/*
 * Drives the delete-members screen. On construction it reads member ids and the group id from the
 * launching intent, loads those members and shows them. As the user checks members, it mirrors the
 * view's checked set into a chip row. Confirming sends the removal through the model; on success
 * it posts a group notice, updates the stored chat list row with the returned member list and
 * hands that list back as the activity result. Search text filters the full member list by several
 * name and number fields.
 */
package com.calnolor.jttxl.groupmanage.presenter;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.groupmanage.model.GroupManageModel;
import com.calnolor.jttxl.groupmanage.model.IGroupManageModel;
import com.calnolor.jttxl.groupmanage.view.GroupDeleteMemberActivity;
import com.calnolor.jttxl.groupmanage.view.IGroupDeleteMemberView;
import com.calnolor.jttxl.netty.bean.TaskGroup;
import com.calnolor.jttxl.netty.operate.GroupOp;
import com.calnolor.jttxl.netty.util.ChatManager;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.ui.im.db.MessageManager;

import java.util.ArrayList;
import java.util.List;

public class GroupDeletePresenter implements IGroupDeletePresenter {
    private IGroupManageModel groupManageModel;
    private IGroupDeleteMemberView memberView;
    /**
     * Holds the same list object the selection adapter keeps, so later checks and unchecks show up
     * here too; it stays null until the first selection change.
     */
    private List<WeixinInfo> selectedMembers;

    private Activity activity;

    /**
     * Set to -1 when the intent's group id is missing or not a number, which makes a delete
     * request just close the screen.
     */
    private long groupId;
    /**
     * The unfiltered list from the constructor; every search is matched against it, and an empty
     * search restores it.
     */
    private List<WeixinInfo> allMembers;

    public GroupDeletePresenter(IGroupDeleteMemberView memberView, Activity activity) {
        this.memberView = memberView;
        this.activity = activity;
        this.groupManageModel = new GroupManageModel();

        ArrayList<String> members = activity.getIntent().getStringArrayListExtra(GroupDeleteMemberActivity.EXTRA_MEMBERS);
        String groupIdString = activity.getIntent().getStringExtra(GroupDeleteMemberActivity.EXTRA_GROUP_ID);
        try {
            // Long.valueOf throws NumberFormatException for null as well as for bad text, so both
            // cases fall to -1.
            groupId = Long.valueOf(groupIdString);
        } catch (NumberFormatException e) {
            groupId = -1;
        }

        // The view's adapters must already exist here, because the result is pushed to the view
        // right away.
        allMembers = groupManageModel.queryWeixinInfos(members);

        memberView.showSelectableMembers(allMembers);
    }


    @Override
    public void refreshDeleteList() {
        // Takes the adapter's live list, not a copy, then refreshes the button count and the chip
        // row from it.
        this.selectedMembers = memberView.getSelectedMembers();
        memberView.setDeleteCount(selectedMembers.size());
        memberView.showDeletedMembers(selectedMembers);

    }

    @Override
    public void deleteSelectedMembers() {
        // With no selection or an unusable group id, the screen closes without a result and
        // without any network call.
        if (selectedMembers == null || selectedMembers.isEmpty() || groupId == -1) {
            activity.finish();
            return;
        }

        //showloading
        memberView.showLoading(null);

        // Loading stays shown until a callback hides it; on failure the screen stays open so the
        // user can retry.
        groupManageModel.removeMembers(activity, groupId, selectedMembers, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String data, long nextMsgId) {
                // Null data only closes the screen, with no result set and no notice sent.
                if (data != null) {
                    memberView.hideLoading();
                    TaskGroup taskGroup = JSON.parseObject(data, TaskGroup.class);
                    String currentMemberId = LoginUtil.getCurrentMemberId();
                    // The chat list row is keyed by the group id as text together with the current
                    // member id.
                    ChatListInfo chatListInfo = MessageManager.getInstance(activity).getChatListInfo(groupId + "", currentMemberId);
                    String newMembers = taskGroup.getTaskMembers();

                    // Joins the removed ids for the notice, then drops the trailing comma: for ids
                    // 3 and 8, "3,8," becomes "3,8".
                    String deleteMembers = "";
                    for (WeixinInfo s : selectedMembers) {
                        deleteMembers = deleteMembers + s.getId() + ",";
                    }

                    if (deleteMembers.endsWith(",")) {
                        deleteMembers = deleteMembers.substring(0, deleteMembers.length() - 1);
                    }

                    ChatManager chatManager = new ChatManager(activity);
                    // The message id passed is one less than nextMsgId, written as text; for
                    // example, 100 becomes "99".
                    chatManager.sendGroupNotice(6, groupId + "", LoginUtil.getCurrentMemberId(), deleteMembers, (nextMsgId - 1) + "", LoginUtil.getCurrentMemberId());

                    // The stored row is updated only if one already exists for this group; the new
                    // member string and the creator's phone go into the reserve fields.
                    if (chatListInfo != null) {
                        chatListInfo.setLoginNum(currentMemberId);
                        chatListInfo.setReserve1(newMembers);
                        chatListInfo.setReserve2(taskGroup.getCreateUserTel());
                        MessageManager.getInstance(activity).updateListInfoSender(chatListInfo);
                    }

                    // The caller reads the remaining member string from EXTRA_MEMBERS in the
                    // result.
                    Intent intent = new Intent().putExtra(GroupDeleteMemberActivity.EXTRA_MEMBERS, newMembers);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Both calls go through runOnUiThread in the view, so they work from the callback
                // thread.
                memberView.showToast3("删除失败");
                memberView.hideLoading();
            }
        });
    }


    @Override
    public void removeMember(WeixinInfo member) {
        // The adapter removes the member and fires onSelectionChanged, which brings the count and
        // chips back here through refreshDeleteList.
        memberView.removeSelectedMember(member);
    }

    @Override
    public void filterMembers(String filter) {
        // An empty search shows the full list again.
        if (StringUtils.isEmpty(filter)) {
            memberView.showSelectableMembers(allMembers);

        } else {
            List<WeixinInfo> filterMembers = new ArrayList<WeixinInfo>();
            // When there are no members at all, the list on screen is left as it was.
            if (allMembers != null && !allMembers.isEmpty()) {
                for (WeixinInfo allMember : allMembers) {
                    if (matchesKeyword(allMember, filter)) {
                        filterMembers.add(allMember);
                    }
                }
                memberView.showSelectableMembers(filterMembers);
            }
        }


    }

    /**
     * Lowercases the keyword and tests whether it is contained in name, phone, job number, spell,
     * first spell or short number; for example, "zh" matches the name "Zhang".
     */
    private boolean matchesKeyword(WeixinInfo contact, String keyWordLower) {
        if (!StringUtils.isEmpty(keyWordLower)) {
            keyWordLower = keyWordLower.toLowerCase();
            //姓名匹配
            if ((StringUtils.isNotEmpty(contact.getMemberName()) && contact.getMemberName().toLowerCase().contains(keyWordLower))
                    || (StringUtils.isNotEmpty(contact.getTelNum()) && contact.getTelNum().toLowerCase().contains(keyWordLower))
                    || (StringUtils.isNotEmpty(contact.getJobNum()) && contact.getJobNum().toLowerCase().contains(keyWordLower))
                    || (StringUtils.isNotEmpty(contact.getSpell()) && contact.getSpell().toLowerCase().contains(keyWordLower))
                    || (StringUtils.isNotEmpty(contact.getFirstSpell()) && contact.getFirstSpell().toLowerCase().contains(keyWordLower))
                    || (StringUtils.isNotEmpty(contact.getShortNum()) && contact.getShortNum().toLowerCase().contains(keyWordLower))
                    ) {
                return true;
            } else {
                return false;
            }
        }
        // An empty keyword matches everyone, but filterMembers only calls this with non-empty
        // text.
        return true;
    }
}
