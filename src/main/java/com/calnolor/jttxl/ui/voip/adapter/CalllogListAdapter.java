/*
 * Turns a list of CallLog items into call log rows with avatar, name, number and time. The avatar
 * and name depend on the call type: 0 is an unknown caller, 1 a name with a default head, and 2 a
 * name with a head icon loaded from the stored number. The list is shared with CallLogFragment,
 * which refills it in place and then calls notifyDataSetChanged.
 */
package com.calnolor.jttxl.ui.voip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.voip.vo.CallLog;
import com.calnolor.jttxl.view.DefaultHeadUtil;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

/**
 * 说明：通话记录列表适配器
 */

public class CalllogListAdapter extends BaseAdapter {


    private LayoutInflater inflater;
    /**
     * Kept as the caller's list, not a copy, so refills done by CallLogFragment show up after
     * notifyDataSetChanged.
     */
    private List<CallLog> items;

    public CalllogListAdapter(Context context, List<CallLog> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused: each call inflates a new row, so no view state carries over
        // between items.
        convertView = inflater.inflate(R.layout.item_lv_voip_calllog,null);

        ImageView imagebutton = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView  title = (TextView) convertView.findViewById(R.id.tv_name);
        TextView  ID = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView  time = (TextView) convertView.findViewById(R.id.tv_time);

        CallLog item = items.get(position);
        String name = item.getName();

        // Any type other than 0, 1 or 2 leaves the name view and avatar as the layout defines
        // them, and only the number and time are filled below.
        switch (item.getCallType()){
            case 0:
                title.setText("未知");
                imagebutton.setImageResource(R.drawable.people_unknow_icon);
                break;
            case 1:
                // With no name, the title falls back to getDate(), which CallLogFragment fills
                // with the phone number, so an unnamed caller shows their number as the title.
                if (name != null && name.length() > 0){
                    title.setText(name);
                }else {
                    title.setText(item.getDate());
                }
                DefaultHeadUtil.getInstance().setHead(item.getDate(),name,imagebutton);
                break;
            case 2:
                title.setText(name);
                // getNumber() holds the value that CallLogFragment got from getMemberIdByTel, and
                // it is turned into a head name for the icon loader.
                String contact_headid = LoginUtil.getHeadName(item.getNumber());

                HeadIconLoader.getInstance().loadHeadIcon(item.getDate(),name, contact_headid,imagebutton);
                break;
            default:
                break;
        }

        // getDate() carries the phone number here, so it goes into the tv_phone view.
        ID.setText(item.getDate());
        time.setText(item.getTime());

        return convertView;
    }

    private class CustomViewHolder{

    }

}
