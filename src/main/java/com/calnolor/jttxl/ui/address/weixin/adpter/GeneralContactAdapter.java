/*
 * Lists contacts for the embedded top-contacts list, showing name, department, avatar and a phone
 * number. The number is hidden unless the viewer is that contact or resolveRoleAuth allows it. The
 * constructor filters the list it is given, and each row's delete button sends a broadcast
 * carrying that row's position.
 */
package com.calnolor.jttxl.ui.address.weixin.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;
import com.calnolor.jttxl.LoginUtil;
import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class GeneralContactAdapter extends BaseAdapter {

    private List<WeixinInfo> contacts = new ArrayList<WeixinInfo>();
    private LayoutInflater inflater;
    private Context context;

    public GeneralContactAdapter(List<WeixinInfo> contacts, Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The loop walks backwards so that removing an entry only shifts entries already checked.
        // Removal happens in the caller's own list, which this adapter then keeps, so both hold
        // the same filtered contents.
        for (int i = contacts.size() - 1; i >= 0; i--) {
            WeixinInfo info = contacts.get(i);
            if (StringUtils.isEmpty(info.getTelNum())) {
                contacts.remove(info);
            }
        }
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.general_contact_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.personal_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.personal_number);
            holder.partView = (TextView) convertView.findViewById(R.id.part_name);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.personal_image);
            holder.deleteButton = (Button) convertView.findViewById(R.id.btnDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WeixinInfo contact = this.contacts.get(position);
        // A null member id becomes the empty string so the equals call below can run.
        String currentId = LoginUtil.getMemberId(context);
        if (currentId == null) {
            currentId = "";
        }

        // The viewer's own row shows the number unless it equals 11111111111. Other rows need a
        // non-null number and a resolveRoleAuth result of 0.
        if (currentId.equals(contact.getId())) {

            if (contact.getTelNum().equals("11111111111")) {
                holder.numberView.setText("");
            } else {
                holder.numberView.setText(contact.getTelNum());
            }
        } else {
            int isPhoneMum = LoginUtil.resolveRoleAuth(contact.getCorpId(),
                    contact.getRoleAuth(), contact.getVisitAuth());
            if (contact.getTelNum() != null && isPhoneMum == 0) {
                if (contact.getTelNum().equals("11111111111")) {

                    holder.numberView.setText("");

                } else {
                    holder.numberView.setText(contact.getTelNum());
                }
            } else {// 不可见手机号；
                holder.numberView.setText("");
            }

        }
        holder.nameView.setText(contact.getMemberName());
        holder.partView.setText(contact.getPartName());

        // 加载头像;
        HeadIconLoader.getInstance().loadHeadIcon(contact.getTelNum(), contact.getMemberName(), contact.getAvatar(), holder.avatarView);

        // The listener is replaced on every call, so a reused row reports its current position.
        holder.deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.bramero.WeixinAddressActivity");
                // The position sent is the row's index in the filtered list this adapter holds,
                // sent along with the fixed type code 1007.
                intent.putExtra("position", position);
                intent.putExtra("type", 1007);
                context.sendBroadcast(intent);
            }
        });

        return convertView;
    }

    /**
     * Holds the widgets found once per inflated row and kept in that row's tag.
     */
    class ViewHolder {
        TextView nameView;
        TextView numberView;
        ImageView avatarView;
        TextView partView;
        Button deleteButton;
    }
}
