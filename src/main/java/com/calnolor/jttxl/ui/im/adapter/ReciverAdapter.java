package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.ReciverInfo;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.List;

/**
 * Receiver list with read state; there is no constructor, so context and reciverList stay null
 * unless they are set elsewhere.
 */
public class ReciverAdapter extends BaseAdapter {

	private Context context;
	private List<ReciverInfo> reciverList;

	@Override
	public int getCount() {
		return reciverList.size();
	}

	/**
	 * Returns the position rather than the ReciverInfo object.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is rebuilt on every bind and the views are found again, so the tag is only
		// written here and never read.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reciver_item_layout, null);
		}

		holder.name = (TextView) convertView.findViewById(R.id.reciver_name_tv);
		holder.readFlag = (TextView) convertView.findViewById(R.id.read_flag_tv);
		holder.replyTime = (TextView) convertView.findViewById(R.id.reciver_reply_time_tv);

		holder.readIcon = (ImageView) convertView.findViewById(R.id.read_or_not_iv);
		holder.replyTimeIcon = (ImageView) convertView.findViewById(R.id.reciver_reply_time_iv);
		holder.photo = (ImageView) convertView.findViewById(R.id.reciver_item_photo_iv);

		convertView.setTag(holder);

		holder.name.setText(reciverList.get(position).getmReciverName());
		HeadIconLoader.getInstance().loadHeadIcon(reciverList.get(position).getmReciverPhotoUrl(), holder.photo);

		// 0-未读 其他-已读
		if ("0".equals(reciverList.get(position).getmReadOrNot())) {
			holder.readFlag.setText("未读");
			holder.readIcon.setImageResource(R.drawable.not_read_img);
			holder.replyTimeIcon.setVisibility(View.GONE);
		} else {
			holder.readFlag.setText("已读");
			holder.readIcon.setImageResource(R.drawable.have_read_img);
			holder.replyTimeIcon.setVisibility(View.VISIBLE);
		}
		holder.replyTime.setText(reciverList.get(position).getmTime());

		return convertView;
	}

	class ViewHolder {

		public TextView name;
		public TextView readFlag;
		public TextView replyTime;
		public ImageView photo;
		public ImageView readIcon;
		public ImageView replyTimeIcon;
	}
}
