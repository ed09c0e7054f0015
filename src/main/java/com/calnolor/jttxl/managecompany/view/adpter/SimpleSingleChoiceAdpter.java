/*
 * List adapter that shows one text per row, built through the nested Builder because its
 * constructor is private. Items may be plain strings, ISimpleString objects or any other object,
 * and getView turns each into display text. The row layout and text view id default to
 * simple_text_layout and textId. The builder overrides them only when its own ids are positive.
 */
package com.calnolor.jttxl.managecompany.view.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.managecompany.bean.ISimpleString;

import java.util.List;

/**
 * 简单字符串单选适配器
 */
public class SimpleSingleChoiceAdpter extends BaseAdapter {
    /**
     * A raw list, so one field can hold either the String list or the ISimpleString list that the
     * builder accepts.
     */
    private List items;
    private int layoutId = R.layout.simple_text_layout;
    private int textViewId = R.id.textId;

    public static class Builder {
        private List items;
        private int layoutId;
        private int textViewId;

        public Builder() {

        }

        public Builder setItems(List<String> items) {
            this.items = items;
            return this;
        }

        public Builder(List<? extends ISimpleString> items) {
            this.items = items;

        }

        public SimpleSingleChoiceAdpter build() {
            SimpleSingleChoiceAdpter adpter = new SimpleSingleChoiceAdpter(items);
            // With both ids at 0, as the builder leaves them, neither branch runs and the defaults
            // stay.
            if (layoutId > 0 && textViewId > 0) {
                adpter.configureViews(layoutId, textViewId);
            } else if (layoutId > 0) {
                adpter.setLayoutId(layoutId);
            }
            return adpter;
        }
    }

    private SimpleSingleChoiceAdpter(List items) {
        this.items = items;
    }

    /**
     * Changes only the layout and keeps the current text view id.
     */
    private void setLayoutId(int layoutId) {
        configureViews(layoutId, textViewId);
    }

    private void configureViews(int layoutId, int textViewId) {
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
            holder = new ViewHolder();
            // If the view at textViewId is not a TextView, the cast throws; the exception is
            // printed and textView stays null, so the row shows its layout without text.
            try {
                holder.textView = (TextView) convertView.findViewById(textViewId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder.textView != null) {
            Object string = getItem(position);
            // Null items show as ""; ISimpleString items use showString(), strings show as is, and
            // any other object falls back to toString().
            String text = "";
            if (string != null) {
                if (string instanceof ISimpleString) {
                    text = ((ISimpleString) string).showString();
                } else if (string instanceof String) {
                    text = (String) string;
                } else {
                    text = string.toString();
                }
            }
            holder.textView.setText(text);
        }

        return convertView;
    }


    private class ViewHolder {
        TextView textView;
    }

}
