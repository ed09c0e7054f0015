/*
 * Shows the chosen members as a horizontal row of avatar chips. It only mirrors the list it is
 * given and keeps no selection of its own. Tapping a chip reports that member to the cancel
 * listener, which the screen uses to unselect it in the main list.
 */
package com.calnolor.jttxl.groupmanage.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

public class GroupMemberToDeleteAdapter extends RecyclerView.Adapter {
    /**
     * Set to the selection adapter's live list, so its contents change as the user checks rows.
     */
    private List<WeixinInfo> members;
    private IGroupDeletedCancle cancelListener;

    public void setMembers(List<WeixinInfo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    public void setCancelListener(IGroupDeletedCancle cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each chip is only an avatar image, inflated with a null parent.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_icon, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private WeixinInfo member;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
        }

        /**
         * Avatars are loaded from phone, name and avatar fields, and the holder's member is
         * replaced on each bind for reuse.
         */
        void bind(WeixinInfo member) {
            this.member = member;
            HeadIconLoader.getInstance().loadHeadIcon(member.getTelNum(), member.getMemberName(), member.getAvatar(), icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Without a listener, a tap does nothing.
         */
        @Override
        public void onClick(View v) {
            if (cancelListener != null) {
                cancelListener.onDeletedMemberClick(member);
            }
        }
    }
}
