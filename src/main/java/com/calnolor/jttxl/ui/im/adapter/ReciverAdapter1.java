/*
 * Shows a task's receivers, each row with head icon, name, time and read state, plus buttons to
 * remind by SMS and to phone the receiver. Each bind rebuilds the holder and re-attaches
 * listeners, so a recycled row acts on the receiver at its current position. The reply area
 * carries its position as a tag, and tapping it opens a dialog with the reply only for a receiver
 * with status "2". Status strings "0", "1" and "2" choose the state icon and whether reply text is
 * shown.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.dialog.MyAlertDialog;
import com.calnolor.jttxl.ui.im.bean.ReciverInfo;
import com.calnolor.jttxl.view.HeadIconLoader;
import com.calnolor.jttxl.view.Util;

import java.util.ArrayList;
import java.util.List;

public class ReciverAdapter1 extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Held by reference; read on each bind and on each tap.
     */
    private List<ReciverInfo> reciverList;

    public ReciverAdapter1(Context context, List<ReciverInfo> reciverList) {
        super();
        this.context = context;
        this.reciverList = reciverList;
    }

    @Override
    public int getCount() {
        return reciverList.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position index, not the ReciverInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // No holder is reused: views are looked up again on each call, and the new holder replaces
        // the old tag at the end.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.reciver_item_layout1, null);

        }
        holder.name = (TextView) convertView.findViewById(R.id.reciver_name_tv);
        holder.replyTime = (TextView) convertView.findViewById(R.id.reciver_reply_time_tv);

        holder.stateIcon = (ImageView) convertView.findViewById(R.id.reciver_item_state_iv);
        holder.photo = (ImageView) convertView.findViewById(R.id.reciver_item_photo_iv);
        holder.chatIcon = (ImageView) convertView.findViewById(R.id.detail_chat_iv);
        holder.phoneIcon = (ImageView) convertView.findViewById(R.id.detail_phone_iv);
        holder.replyText = (TextView) convertView.findViewById(R.id.reciver_reply_tv);

        // The position tag lets the listener below find its receiver when tapped.
        convertView.findViewById(R.id.reply_items_ll).setTag(position);
        // Cleared first because status "2" appends the reply; without this a recycled row would
        // put the previous receiver's reply in front.
        holder.replyText.setText("");
        convertView.findViewById(R.id.reply_items_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag();
                // Only status "2" opens the dialog; other rows ignore the tap. The positive
                // button's empty handler just closes the dialog.
                if ("2".equals(reciverList.get(pos).getmReadOrNot())) {
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                    builder.setMessage(reciverList.get(pos).getmReciverName() + "回复：" + reciverList.get(pos).getmReplyContent());
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();

                }
            }
        });

        holder.chatIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // One recipient, the receiver's reply telephone number, with a text built around
                // the app_name string.
                final ArrayList<String> recivers = new ArrayList<String>();
                final String SMScontent = "你有未读任务，请登录"
                        + context.getResources().getString(R.string.app_name)
                        + "客户端查看";
                recivers.add(reciverList.get(position).getReplyTelNum());
                // The SMS is sent only after the user confirms; setCancelable(false) keeps back or
                // outside touches from closing the dialog.
                AlertDialog.Builder builder = new MyAlertDialog.Builder(context);
                builder.setMessage("是否确定发送短信提醒？")
                        .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Util.sendSms(context, recivers, SMScontent);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("否", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        });
        holder.phoneIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_CALL dials directly without the dialer screen, which Android allows only
                // with the CALL_PHONE permission; without it startActivity throws
                // SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + reciverList.get(position).getReplyTelNum()));
                context.startActivity(intent);
            }
        });
        convertView.setTag(holder);
        final ReciverInfo reciverInfo = reciverList.get(position);
        holder.name.setText(reciverInfo.getmReciverName());
        final String url = reciverInfo.getmReciverPhotoUrl();
        final String imName = reciverInfo.getmReciverAccount();
        final String reciverName = reciverInfo.getmReciverName();
        // The icon is keyed by the receiver's account, with name and photo address passed along.
        HeadIconLoader.getInstance().loadHeadIcon(imName, reciverName, url, holder.photo);

        // 0-未读 1-已读 2-已回复
        if ("0".equals(reciverList.get(position).getmReadOrNot())) {
            holder.stateIcon.setImageResource(R.drawable.detail_read);
            holder.stateIcon.setVisibility(View.VISIBLE);
        } else if ("1".equals(reciverList.get(position).getmReadOrNot())) {
            // Status "1" hides the state icon, so the image set next stays hidden.
            holder.stateIcon.setVisibility(View.GONE);
            holder.stateIcon.setImageResource(R.drawable.detail_readed);
        } else if ("2".equals(reciverList.get(position).getmReadOrNot())) {
            holder.stateIcon.setVisibility(View.GONE);
            holder.replyText.setVisibility(View.VISIBLE);
            holder.replyText.append(reciverList.get(position).getmReplyContent());
        }
        holder.replyTime.setText(reciverList.get(position).getmTime());

        return convertView;
    }

    class ViewHolder {

        public TextView name;
        public TextView replyTime;
        public ImageView stateIcon;
        public ImageView photo;
        public ImageView chatIcon;
        public ImageView phoneIcon;
        public TextView replyText;
    }

    /**
     * Acts by view id: the chat icon id shows a short toast, and the phone icon id leads to no
     * action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.detail_chat_iv) {
            Toast.makeText(context, "聊天", Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.detail_phone_iv) {
        }

    }

}
