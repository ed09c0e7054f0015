/*
 * Fills a grid with hot search keywords, one text cell per string. Cells are inflated from
 * asp_yp_search_hot_gridview_list_item and recycled through a ViewHolder kept as each cell's tag.
 * setKeywords replaces the list and calls notifyDataSetChanged so the grid redraws with the new
 * size and text.
 */
package com.zentezo.yellowpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.yellowpage.main.R;

import java.util.ArrayList;

public class SearchHotListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> keywords;

    public SearchHotListAdapter(Context context, ArrayList<String> keywords){
        this.context = context;
        this.keywords = keywords;
    }

    public void setKeywords(ArrayList<String> keywords){
        this.keywords = keywords;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0, so keywords are told apart by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Cells are inflated once and then rebound. The text is set on every bind so a recycled
        // cell never keeps an old keyword.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asp_yp_search_hot_gridview_list_item, null);
            holder.keyword = (TextView)convertView.findViewById(R.id.tv_search_hot);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        String keyword =  keywords.get(position);
        holder.keyword.setText(keyword);

        return convertView;
    }

    class ViewHolder{
        TextView keyword;
    }
}
