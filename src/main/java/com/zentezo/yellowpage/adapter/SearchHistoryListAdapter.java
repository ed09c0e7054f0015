/*
 * Shows search history keywords followed by one extra row for clearing the history, and reports
 * taps to the Handler passed in rather than acting on them. The clear row sends a message with
 * what set to 1005. Each keyword row's add area sends 1004 with the keyword under "content" in the
 * message data. setHistory swaps the array and refreshes the list, so an empty array still shows
 * the clear row on its own.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;

public class SearchHistoryListAdapter extends BaseAdapter {

    private Context context;
    String[] history;
    Handler handler;

    public SearchHistoryListAdapter(Context context, String[] history, Handler handler){
        this.context = context;
        this.history = history;
        this.handler = handler;
    }

    public void setHistory(String[] history){
        this.history = history;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One row per keyword plus the clear row; for example, three keywords give four rows, with
        // the clear row at position 3.
        return history.length + 1;
    }

    @Override
    public Object getItem(int position) {
        // the last row is the "clear history" row and has no item
        return (position == history.length)? null : history[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View view;
        // The clear row is inflated anew on each bind and is never given a tag.
        if((position == history.length)){
            view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_history_delete_item, null);
            RelativeLayout  rl = (RelativeLayout)view.findViewById(R.id.rl_search_hitory_delete);
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 1005;
                    handler.sendMessage(msg);
                }
            });
        }else{
            // A recycled view without a tag is the untagged clear row. It cannot be reused for a
            // keyword, so a new keyword row is inflated instead.
            if(convertView == null || convertView.getTag() == null){
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_history_list_item, null);
                holder.logo = (ImageView)view.findViewById(R.id.iv_search_history_logo);
                holder.content = (TextView)view.findViewById(R.id.tv_search_history_content);
                holder.addContainer = (LinearLayout)view.findViewById(R.id.ll_search_history_add_content);
                holder.addIcon = (ImageView)view.findViewById(R.id.iv_search_history_add_content);
                view.setTag(holder);
            }else {
                view = convertView;
                holder = (ViewHolder)view.getTag();
            }
            // The listener reads history at click time, so after setHistory it sends whichever
            // keyword then sits at this position.
            holder.addContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = history[position];
                    Message msg = new Message();
                    msg.what = 1004;
                    Bundle data = new Bundle();
                    data.putString("content",keyword);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            });
            // The text is set on every bind so a recycled row never keeps an old keyword.
            String content = history[position];
            holder.content.setText(content);
        }
        return view;
    }

    class ViewHolder{
        ImageView logo;
        TextView content;
        LinearLayout addContainer;
        ImageView addIcon;
    }
}
