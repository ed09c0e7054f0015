/*
 * Binds received tasks into rows showing title, sender, creation time and a read state. The mode
 * given to the constructor decides whether long titles are shortened, and each task's status
 * string picks the state label and icon.
 */
package com.calnolor.jttxl.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.bean.TaskInfo;

import java.util.ArrayList;

public class ReciveTaskAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TaskInfo> tasks;
	/**
	 * Values below 500 turn on title shortening.
	 */
	private int mode ;
	
	public ReciveTaskAdapter(Context context, ArrayList<TaskInfo> tasks, int mode) {
		super();
		this.context = context;
		this.tasks = tasks;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position index as an Integer, not the task.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is made and every view found again on each call, even for a recycled row;
		// the tag is overwritten each time.
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recive_task_item, null);
		}

		holder.title = (TextView) convertView.findViewById(R.id.task_title);
		holder.readIcon = (ImageView) convertView.findViewById(R.id.read_or_not_iv);
		holder.readText = (TextView) convertView.findViewById(R.id.read_or_not_tv);
		holder.sender = (TextView) convertView.findViewById(R.id.send_person_tv);
		holder.time = (TextView) convertView.findViewById(R.id.send_task_time);

		convertView.setTag(holder);

		String taskTitle = "";
		// Titles over 16 characters become their first 14 plus "...": a 20-character title shows
		// as 17 characters, while one of exactly 16 is kept whole.
		if (mode < 500) {
			if (tasks.get(position).getTitle().toString().length() > 16) {
				taskTitle = tasks.get(position).getTitle().toString().substring(0, 14) + "...";
			} else {
				taskTitle = tasks.get(position).getTitle().toString();
			}
		} else {
			taskTitle = tasks.get(position).getTitle().toString();
		}

		holder.title.setText(taskTitle);

		holder.sender.setText(tasks.get(position).getFromUsername());
		holder.time.setText(tasks.get(position).getCreateTime1());

		// 0-未读 1-已读 其他-已完成
		if ("0".equals(tasks.get(position).getStatus())) {
			holder.readText.setText("未读");
			holder.readIcon.setImageResource(R.drawable.not_read_img);
		} else if ("1".equals(tasks.get(position).getStatus())) {
			holder.readText.setText("已读");
			holder.readIcon.setImageResource(R.drawable.have_read_img);
		} else {
			// Any status other than "0" or "1", null included, is shown as completed.
			holder.readText.setText("已完成");
			holder.readIcon.setImageResource(R.drawable.have_read_img);
		}

		return convertView;
	}

	public class ViewHolder {

		public TextView title;
		public TextView readText;
		public TextView sender;
		public TextView time;
		public ImageView readIcon;

	}

}
