/*
 * Renders the presenter's flat list in a RecyclerView and picks a layout for each row from the
 * bean's type: 0 a grey section title, 1 a recent call with its time, 2 a phone contact. All
 * holders share a base that sets the name. Contact holders also set number and avatar and attach a
 * click listener. setItems replaces the whole list and redraws it.
 */
package com.calnolor.jttxl.ui.voip.search.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.netty.util.DateUtil;
import com.calnolor.jttxl.ui.voip.search.bean.VoipContactSearchBean;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

class VoipContactsAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount treats null as zero rows.
     */
    private List<VoipContactSearchBean> items;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    void setItems(List<VoipContactSearchBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The viewType here is the bean's type from getItemViewType; each known type inflates its own
     * layout without a parent.
     */
    public BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;

        switch (viewType) {
        case 0:
            viewHolder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R
                    .layout.contact_item, null));
            break;
        case 1:
            viewHolder = new RecentCallViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lv_voip_calllog, null));
            break;
        case 2:
            viewHolder = new LocalContactViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contact_person_item, null));
            break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoipContactSearchBean contact = items.get(position);
        ((BaseViewHolder) holder).bind(contact);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the bean's type, which buildViewHolder switches on, so a new row type
        // also needs a case there.
        return items.get(position).getType();
    }

    /**
     * Each subclass must assign nameView in its constructor, since bind uses it unchecked.
     */
    private abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        protected void bind(VoipContactSearchBean contact) {
            nameView.setText(contact.getName());
        }
    }

    private class TitleViewHolder extends BaseViewHolder {

        TitleViewHolder(View itemView) {
            super(itemView);
            // The title text goes into the contact layout's alpha view, and its grey background is
            // set once when the holder is created.
            nameView = (TextView)itemView.findViewById(R.id.alpha);
            nameView.setBackgroundColor(nameView.getContext().getResources().getColor(R.color
                    .color_ccc));
        }
    }

    /**
     * Subclasses assign phoneView and avatarView. The bound bean is kept in a field so the click
     * handler can reach it.
     */
    private class ContactViewHolder extends BaseViewHolder implements View.OnClickListener {
        protected TextView phoneView;
        protected ImageView avatarView;

        ContactViewHolder(View itemView) {
            super(itemView);
        }

        VoipContactSearchBean contact;

        @Override
        protected void bind(VoipContactSearchBean contact) {
            super.bind(contact);
            this.contact = contact;
            phoneView.setText(contact.getPhoneNum());
            // The avatar string is set only for recent calls whose member lookup matched; phone
            // contacts never get one in this code.
            HeadIconLoader.getInstance().loadHeadIcon(contact.getPhoneNum(), contact.getName(),
                    contact.getAvatar(), avatarView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }

    private class RecentCallViewHolder extends ContactViewHolder {
        protected TextView timeView;

        RecentCallViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_avatar);
        }

        @Override
        protected void bind(VoipContactSearchBean contact) {
            super.bind(contact);
            // The call time is copied from the call record; phone contacts have none, so only this
            // holder shows it.
            timeView.setText(DateUtil.formatDateTime(contact.getCallTime()));
        }
    }

    private class LocalContactViewHolder extends ContactViewHolder {

        LocalContactViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.contast_name);
            phoneView = (TextView) itemView.findViewById(R.id.contast_phone);
            avatarView = (ImageView) itemView.findViewById(R.id.contast_icon);
            // Hides the layout's own divider, since the activity's RecyclerView already adds one
            // between rows.
            itemView.findViewById(R.id.contast_split).setVisibility(View.INVISIBLE);
        }
    }
}
