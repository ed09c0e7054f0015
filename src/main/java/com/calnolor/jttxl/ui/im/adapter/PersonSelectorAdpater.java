/*
 * Lists selectable contacts, each row showing a head icon and member name with the number field
 * hidden. The adapter keeps its own copy of the rows, filled by replaceItems, and a tap on a row
 * hands that member's name and phone number back to the hosting PersonSelectorActivity through
 * returnSelected.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.im.PersonSelectorActivity;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class PersonSelectorAdpater extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Owned copy of the rows, so later changes to the caller's list are not seen here.
     */
    List<WeixinInfo> persons = new ArrayList<>();
    private PersonSelectorActivity activity;

    public PersonSelectorAdpater(List<WeixinInfo> persons, Context context) {
        inflater = LayoutInflater.from(context);
        // The context must be a PersonSelectorActivity, since row taps call back into it; any
        // other context makes this cast throw ClassCastException.
        activity = (PersonSelectorActivity) context;
        replaceItems(persons);
    }

    /**
     * Clears and refills the owned list without calling notifyDataSetChanged; a null list throws
     * NullPointerException from addAll.
     */
    public void replaceItems(List<WeixinInfo> list) {
        persons.clear();
        persons.addAll(list);
    }

    @Override
    public int getCount() {
        return persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.weixin_group_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.personal_image);
            holder.name = (TextView) convertView.findViewById(R.id.personal_name);
            holder.number = (TextView) convertView.findViewById(R.id.personal_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final WeixinInfo info = persons.get(position);
        // The icon is keyed by telephone number, with the member name and avatar address passed
        // along.
        HeadIconLoader.getInstance().loadHeadIcon(info.getTelNum(), info.getMemberName(), info.getAvatar(), holder.icon);
        final String memberName = info.getMemberName();
        holder.icon.setBackgroundResource(R.drawable.per_group);
        holder.name.setText(memberName);
        holder.number.setVisibility(View.GONE);
        // A new listener on each bind makes a recycled row report the person it now shows, not the
        // one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.returnSelected(memberName, info.getTelNum());
            }
        });
        return convertView;
    }

    /**
     * 界面控件对象
     */
    private static class ViewHolder {
        /**
         * 头像图片
         */
        ImageView icon;
        /**
         * 用户名称
         */
        TextView name;
        /**
         * 用户信息
         */
        TextView number;
    }
}
