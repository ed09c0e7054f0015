/*
 * Base list adapter that inflates one layout per row and hands binding to a subclass's view
 * holder. getView either inflates a row and builds a holder through createViewHolder, or reuses a
 * recycled row through the holder stored as its tag, and then calls bindView for the position.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class CommonAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int layoutId;
    protected Context context;
    public CommonAdapter(Context context, int layoutId) {
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.context=context;
    }

    /**
     * A subclass that returns true makes getView throw away any recycled row whose holder has
     * reusable set, and inflate a fresh one.
     */
    protected boolean usesRecycledHolder(){
        return false;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BaseViewHolder holder=null;
        if (usesRecycledHolder()) {
            if (convertView == null
                    || ((BaseViewHolder) convertView.getTag()).reusable) {
                convertView = inflater.inflate(layoutId, null);
                holder = createViewHolder(convertView);
            } else {
                holder = (BaseViewHolder) convertView.getTag();
            }
        }else{
            if (convertView == null) {
                convertView = inflater.inflate(layoutId, null);
                holder = createViewHolder(convertView);
            }else {
                holder = (BaseViewHolder) convertView.getTag();
            }
        }

        // The holder is never null here: it is either new or read back from the tag, so recycled
        // views must come from this adapter's layout.
        holder.bindView(position, convertView, parent);
        return convertView;
    }

    public abstract BaseViewHolder createViewHolder(View view);

    public abstract class BaseViewHolder{
        protected boolean reusable;
        public BaseViewHolder(View convertView) {
            // Tagging the view with its holder is what lets getView find the holder again when the
            // row is recycled.
            convertView.setTag(this);
        }
        protected abstract void bindView(int position, View convertView, ViewGroup parent);
    }
}
