/*
 * Adapts an indexed contact list in which letter header rows (type 0) and contact rows (type 1)
 * are interleaved. getView inflates the layout matching each row's type and attaches the matching
 * holder subclass. Every bind then goes through the abstract bind, so each holder fills its own
 * views. A header shows its letter, and a contact shows its name, phone and a default head icon
 * from DefaultHeadUtil.
 */
package com.calnolor.jttxl.managecompany.view.impl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.ContactLocationBean;
import com.calnolor.jttxl.view.DefaultHeadUtil;

import java.util.List;

/**
 * 通讯录数据适配器
 *
 */
public class ContactAdapter extends BaseAdapter {
    private List<ContactLocationBean> contacts;

    /**
     * 设置数据
     *
     * @param contacts 联系人数据
     */
    public void setContacts(List<ContactLocationBean> contacts) {
        this.contacts = contacts;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public int getItemViewType(int position) {
        return getContact(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, so each contact's getType must return 0 or 1.
        return 2;
    }

    /**
     * 获取指定位置的联系人数据
     *
     * @param position 位置
     * @return 指定位置所在的联系人数据
     */
    public ContactLocationBean getContact(int position) {
        // Positions at or past the end return null instead of throwing; for example, with 5
        // contacts, position 5 yields null.
        return position >= getCount() ? null : contacts.get(position);
    }


    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder = null;

        // New rows pick a layout and holder by type; recycled rows reuse their tag, and ListView
        // passes back only rows of the same type.
        if (convertView == null) {

            // 0: 字母, 1: 联系人
            switch (getItemViewType(position)) {
                case 0:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_item, null);
                    holder = new AlphaViewHolder(convertView);
                    break;
                case 1:
                    convertView = View.inflate(parent.getContext(), R.layout.contact_person_item, null);
                    holder = new ContactViewHolder(convertView);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        holder.bind(getContact(position));
        return convertView;
    }

    /**
     * 基础视图保持器
     */
    private abstract class BaseViewHolder {
        /**
         * Keeps no reference to the view; subclasses look up their own children.
         */
        BaseViewHolder(View view) {
        }

        /**
         * 绑定具体数据
         */
        abstract void bind(ContactLocationBean bean);

    }

    /**
     * 字母视图保持器
     */
    private class AlphaViewHolder extends BaseViewHolder implements View.OnClickListener {
        TextView alphaText;

        AlphaViewHolder(View view) {
            super(view);
            alphaText = (TextView) view.findViewById(R.id.alpha);
            // Registering a listener makes the header row clickable, so taps on it land in the
            // empty onClick below and do nothing.
            view.setOnClickListener(this);
        }

        @Override
        void bind(ContactLocationBean bean) {
            alphaText.setText(bean.getAlpha());
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * 联系人信息视图保持器
     */
    private class ContactViewHolder extends BaseViewHolder {

        TextView nameText;
        ImageView iconView;
        TextView phoneText;

        ContactViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.contast_name);
            iconView = (ImageView) view.findViewById(R.id.contast_icon);
            phoneText = (TextView) view.findViewById(R.id.contast_phone);
        }


        @Override
        void bind(ContactLocationBean bean) {

            nameText.setText(bean.getName());
            phoneText.setText(bean.getPhoneNum());
            // The icon is derived from the phone and name rather than loaded from a URL.
            DefaultHeadUtil.getInstance().setHead(
                    bean.getPhoneNum(), bean.getName(), iconView);
        }
    }

}
