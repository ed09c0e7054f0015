package com.calnolor.jttxl.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** One line of text per choice, for the small selection dialogs (task type, remind time). */
public class RemindSelectAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> items;

    public RemindSelectAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items != null ? items : new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;
        // Reuse only a view this adapter built; anything else gets a fresh TextView.
        if (convertView instanceof TextView) {
            tv = (TextView) convertView;
        } else {
            tv = new TextView(context);
            // 12dp converted to pixels for this screen. For example, at density 2.0 this gives 24
            // px on each side.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    context.getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setTextColor(0xff333333);
            // The row spans the list width and is as tall as its text plus padding.
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Text is set on every call, because a reused view still holds the previous choice.
        tv.setText(items.get(position));
        return tv;
    }
}
