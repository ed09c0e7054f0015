package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.AttachmentBean;
import com.calnolor.jttxl.mail.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 写邮件界面附件预览的网格适配器：每格显示图标、名字和大小
 */
public class GridViewAdapter<T> extends BaseAdapter {

	private final Context context;
	private final List<T> items = new ArrayList<T>();

	public GridViewAdapter(Context context) {
		this.context = context;
	}

	/**
	 * null不加入
	 */
	public void add(T item) {
		if (item != null) {
			items.add(item);
			notifyDataSetChanged();
		}
	}

	public void remove(int position) {
		// Out-of-range positions are ignored and nothing is notified.
		if (position >= 0 && position < items.size()) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}

	/**
	 * 返回副本
	 */
	public List<T> getItems() {
		return new ArrayList<T>(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after a remove.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.email_grid_item, parent, false);
		}
		ImageView iconView = (ImageView) convertView.findViewById(R.id.grid_item_icon);
		TextView nameView = (TextView) convertView.findViewById(R.id.grid_item_name);
		TextView sizeView = (TextView) convertView.findViewById(R.id.grid_item_size);
		T item = items.get(position);
		// Views are recycled, so the icon, name and size are all set on every call.
		iconView.setImageResource(R.drawable.mail_attachment_icon);
		if (item instanceof AttachmentBean) {
			AttachmentBean attachment = (AttachmentBean) item;
			nameView.setText(attachment.getFileName());
			sizeView.setText(CommonUtils.formatFileSize(attachment.getFileSize()));
		} else {
			nameView.setText(String.valueOf(item));
			// Clears the size so a recycled cell does not keep a previous attachment's size.
			sizeView.setText(null);
		}
		return convertView;
	}
}
