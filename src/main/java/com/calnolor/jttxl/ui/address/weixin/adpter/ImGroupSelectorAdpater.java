/*
 * Binds a list of group chats to rows that show an avatar, a display name and a member count.
 * getView recycles rows through a ViewHolder kept as the view tag. It strips the current user's ID
 * from the chat's comma-separated member list, then shows either a fixed group icon or a composite
 * avatar that GroupAvatarOp loads from the remaining members. The name comes from the chat's
 * sender name, or else from WeixinService, memoized per list ID in a small cache.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.bean.ChatListInfo;
import com.calnolor.jttxl.view.customeravatar.CircularImageView;
import com.calnolor.jttxl.view.customeravatar.GroupAvatarOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群选择适配器
 */
public class ImGroupSelectorAdpater extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list, which is kept rather than copied, so
     * the caller's changes show after notifyDataSetChanged.
     */
    private List<ChatListInfo> chatList = new ArrayList<>();
    /**
     * Maps a chat list ID to names looked up from its member IDs; the whole map is cleared once it
     * grows past 25 entries.
     */
    private Map<String,String> nameCache = new HashMap<String, String>();
    WeixinService weixinService;

    public ImGroupSelectorAdpater(List<ChatListInfo> list, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.chatList = list;
        this.context = context;
        weixinService = new WeixinService();
    }
    @Override
    public int getCount() {
        return chatList.size();
    }
    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored as
        // its tag gives the child views without findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weixin_group_item, null);
            holder = new ViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.personal_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.personal_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.personal_number);
            holder.groupAvatarView = (CircularImageView) convertView.findViewById(R.id.iv_image_group);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatListInfo chat = chatList.get(position);
        // 去掉当前用户自己的ID
        String memberIds = chat.getReserve1() + ",";
        // The appended comma lets the current ID be removed wherever it sits: "a,b,c" with current
        // ID "b" becomes "a,b,c," then "a,c,", and the trailing comma is trimmed to give "a,c".
        memberIds = memberIds.replace(LoginUtil.getCurrentMemberId() + ",", "");
        if(memberIds.endsWith(",")){
            memberIds = memberIds.substring(0,memberIds.lastIndexOf(','));
        }

        // If the current user was the only member, nothing remains, and the static group icon
        // replaces the composite avatar.
        if(StringUtils.isEmpty(memberIds)){
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.avatarView.setImageResource(R.drawable.per_group);
            holder.groupAvatarView.setVisibility(View.GONE);
        }else{
            holder.avatarView.setVisibility(View.GONE);
            holder.groupAvatarView.setVisibility(View.VISIBLE);
            GroupAvatarOp.getInstance(context).loadAvatar(2,position,memberIds, holder.groupAvatarView, chat.getListID());
        }

        holder.avatarView.setBackgroundResource(R.drawable.per_group);

        if (!StringUtils.isEmpty(chatList.get(position).getSenderName())) {
            holder.nameView.setText(chatList.get(position).getSenderName());
            holder.nameView.setTextSize(15);
        } else {
            // Without a sender name, the name is derived from all raw member IDs, the current
            // user's included, computed once per list ID and then served from the cache.
            String name = this.nameCache.get(chat.getListID());
            if(StringUtils.isEmpty(name)){
                name = weixinService.getMemberNamesLimited(chat.getReserve1().split(","));
                // The clear happens before the put, so the cache holds at most 26 entries.
                if(this.nameCache.size()>25){
                    this.nameCache.clear();
                }
                this.nameCache.put(chat.getListID(),name);
            }

            holder.nameView.setText(StringUtils.defaultIfEmpty(name));
            holder.nameView.setTextSize(15);

        }

        // Counts every ID in the raw member list, the current user included: "a,b,c" shows "(3人)".
        holder.numberView.setText("("+chatList.get(position).getReserve1().split(",").length+"人)");
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView numberView;
        CircularImageView groupAvatarView;
    }
}
