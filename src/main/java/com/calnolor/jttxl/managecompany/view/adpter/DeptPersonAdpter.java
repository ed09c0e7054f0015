/*
 * Binds a list of departments and people to list rows, inflating one of two row layouts by each
 * contact's type. setContacts swaps the backing list and redraws. getView reuses recycled rows
 * through a ViewHolder and shows the display name. For people only, it also hands the phone, name
 * and head URL to HeadIconLoader to fill the icon.
 */
package com.calnolor.jttxl.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.BaseContactBean;
import com.calnolor.jttxl.managecompany.bean.ContactPersonBean;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

/**
 * 部门下人员
 */
public class DeptPersonAdpter extends BaseAdapter{
    /**
     * Backing data, held by reference; getCount treats null as an empty list.
     */
    List<BaseContactBean> contacts;


    /**
     * 设置数据
     */
    public void setContacts(List<BaseContactBean> contacts){
        this.contacts=  contacts;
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
        // Must return 0 or 1 to fit getViewTypeCount; 0 selects the department layout and 1 the
        // person layout.
        return contacts.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 获取指定位置的联系人数据
     */
    public BaseContactBean getContact(int position){
        return contacts.get(position);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {

            View contactItem;
            // 0: 部门, 1: 人员
            if (getItemViewType(position) == 0) {
                contactItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.contact_dept_item, null);
            } else {
                // The person layout's phone field is set to the worker label once, at inflation;
                // recycled rows keep their type, so the label persists.
                contactItem = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.contact_person_edit_item, null);
                ((TextView)contactItem.findViewById( R.id.contast_phone)).setText(R.string.worker);
            }
            holder = new ViewHolder();

            holder.nameText = (TextView) contactItem.findViewById(R.id.contast_name);
            holder.iconView = (ImageView) contactItem.findViewById(R.id.contast_icon);
            contactItem.setTag(holder);
            convertView = contactItem;
        } else {
            holder = (ViewHolder)  convertView.getTag();
        }
        // Only the full-width closing parenthesis is replaced: "A（B）" shows as "A（B)".
        String name = getContact(position).getShowName().replace("）", ")");
        holder.nameText.setText(name);


        if (getItemViewType(position) == 1) {
            // Any entry reporting type 1 must be a ContactPersonBean, or this cast fails.
            ContactPersonBean person = (ContactPersonBean) getContact(position);
            HeadIconLoader.getInstance().loadHeadIcon(person.getPhoneNum(),person.getName(), person.getHeadUrl(), holder.iconView);
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameText;
        ImageView iconView;
    }



}
