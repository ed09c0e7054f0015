package com.calnolor.jttxl.ui.im.workCircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.im.workCircle.model.WorkCircleMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * 同事圈消息列表：先未读消息，后历史消息
 */
public class WorkCircleMsgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<WorkCircleMsg> items = new ArrayList<WorkCircleMsg>();

	/**
	 * The adapter starts with new messages only. History is added through setData.
	 */
	public WorkCircleMsgAdapter(Context context, List<WorkCircleMsg> newMsgs) {
		inflater = LayoutInflater.from(context);
		items.addAll(newMsgs);
	}

	/**
	 * This replaces the contents with new messages first, then history. It does not call
	 * notifyDataSetChanged, so the caller has to.
	 */
	public void setData(List<WorkCircleMsg> newMsgs, List<WorkCircleMsg> historyMsgs) {
		items.clear();
		items.addAll(newMsgs);
		items.addAll(historyMsgs);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and reused later through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.work_circle_msg_item, parent, false);
			holder = new ViewHolder();
			holder.fromView = (TextView) convertView.findViewById(R.id.msg_from);
			holder.replyView = (TextView) convertView.findViewById(R.id.msg_reply);
			holder.timeView = (TextView) convertView.findViewById(R.id.msg_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.msg_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		WorkCircleMsg msg = items.get(position);
		holder.fromView.setText(msg.getFromNum());
		// "2" 表示赞
		if ("2".equals(msg.getType())) {
			holder.replyView.setText("赞了你的动态");
		} else {
			holder.replyView.setText(msg.getMsg_content());
		}
		holder.timeView.setText(msg.getSendDate());
		holder.contentView.setText(msg.getContent());
		return convertView;
	}

	static class ViewHolder {
		TextView fromView;
		TextView replyView;
		TextView timeView;
		TextView contentView;
	}
}
