/*
 * Shows the checkable member list and keeps the set of chosen members. Tapping a row toggles its
 * check and adds or removes that member in a list that the presenter reads directly. Every change,
 * including removal from the chip row, fires the change listener so the screen can redraw its
 * count and chips. setMembers only swaps which members are shown, so selections survive search
 * filtering.
 */
package com.calnolor.jttxl.groupmanage.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberSelectAdapter extends RecyclerView.Adapter {
    private List<WeixinInfo> members;
    /**
     * Kept in selection order, with the newest at the end; the same object is handed out by
     * getSelectedMembers, so outside code sees every change.
     */
    private List<WeixinInfo> selectedMembers = new ArrayList<>();
    private IGroupMemberChanged changeListener;

    /**
     * Replacing the shown list leaves selectedMembers untouched, so a member checked before
     * filtering stays checked when shown again.
     */
    public void setMembers(List<WeixinInfo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<WeixinInfo> getSelectedMembers() {
        return selectedMembers;
    }

    public void setChangeListener(IGroupMemberChanged changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Called when a chip is tapped; it notifies the listener first, then redraws rows so the
     * unchecked state shows.
     */
    public void removeSelected(WeixinInfo member) {
        selectedMembers.remove(member);
        if (changeListener != null) {
            changeListener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the row is not laid out against the RecyclerView's size.
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_deleted_item, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(members.get(position));
    }

    @Override
    public int getItemCount() {
        // Zero rows until setMembers is given a non-null list.
        return members == null ? 0 : members.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private CheckedTextView nameView;
        /**
         * Updated on every bind so the click handler acts on the member currently shown, since
         * holders are reused.
         */
        private WeixinInfo member;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.member_icon);
            nameView = (CheckedTextView) itemView.findViewById(R.id.member_name);
        }

        void bind(WeixinInfo member) {
            this.member = member;
            // The check state comes from selectedMembers, not from the old view state, so recycled
            // rows show the right mark.
            if (selectedMembers.contains(member)) {
                nameView.setChecked(true);
            } else {
                nameView.setChecked(false);
            }
            nameView.setText(member.getMemberName());
            HeadIconLoader.getInstance().loadHeadIcon(member.getTelNum(), member.getMemberName(), member.getAvatar(), icon);

            // A new listener is set on each bind; it reads the holder's member field at click
            // time.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The view's check state decides the direction: a checked row is removed from
                    // the selection, an unchecked one is appended.
                    if (nameView.isChecked()) {
                        nameView.setChecked(false);
                        selectedMembers.remove(ViewHolder.this.member);
                    } else {
                        nameView.setChecked(true);
                        selectedMembers.add(ViewHolder.this.member);
                    }

                    if (changeListener != null) {
                        changeListener.onSelectionChanged();
                    }

                }
            });
        }
    }
}
