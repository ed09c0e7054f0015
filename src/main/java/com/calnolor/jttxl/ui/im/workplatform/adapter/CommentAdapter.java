package com.calnolor.jttxl.ui.im.workplatform.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.jttxl.R;

import java.util.List;

/**
 * 应用详情页的评论列表，一行一条评论；空评论显示"暂无评论"
 */
public class CommentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> comments;

    public CommentAdapter(Context context, List<String> comments) {
        this.inflater = LayoutInflater.from(context);
        // Kept by reference and must not be null. After changing the list, callers call
        // notifyDataSetChanged.
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because ListView adds the row itself, but parent still
            // supplies the layout params.
            convertView = inflater.inflate(R.layout.app_comment_item, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.comment_text);
        String comment = comments.get(position);
        // A null or empty entry shows the placeholder instead of a blank row.
        text.setText(TextUtils.isEmpty(comment) ? "暂无评论" : comment);
        return convertView;
    }
}
