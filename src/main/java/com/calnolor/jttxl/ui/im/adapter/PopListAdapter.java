/*
 * Lists string resource ids for a popup menu, coloring the selected row green and the rest white.
 * setSelectedPosition affects only rows bound afterwards; the value -1 also gives every row the
 * same background instead of alternating ones.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.VWeChatApplication;

public class PopListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each entry is a string resource id, passed to setText(int).
	 */
	private int[] items;
	/**
	 * Starts at 0, so the first row is highlighted until another position is set.
	 */
	private int selectedPosition = 0;

	public PopListAdapter(Context c, int[] items) {

		this.context = c;
		this.items = items;

	}

	/**
	 * 点击高亮
	 * 
	 * @param position
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = VWeChatApplication.getInstance().layoutInflater.inflate(R.layout.list_popup_item, null);
			holder.label = (TextView) convertView.findViewById(R.id.popTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText(items[position]);

		if (selectedPosition == position) {
			holder.label.setTextColor(context.getResources().getColor(R.color.green));
		} else {
			holder.label.setTextColor(context.getResources().getColor(R.color.white));
		}

		// With -1 every row gets task_popitem_bg; otherwise positions 0 and 2 get it and 1 and 3
		// are transparent.
		if (-1 == selectedPosition) {
			holder.label.setBackgroundResource(R.drawable.task_popitem_bg);
		} else {
			if ((position % 2) == 0) {
				holder.label.setBackgroundResource(R.drawable.task_popitem_bg);
			} else {
				holder.label.setBackgroundResource(R.color.transparent);
			}
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView label;
	}

}
