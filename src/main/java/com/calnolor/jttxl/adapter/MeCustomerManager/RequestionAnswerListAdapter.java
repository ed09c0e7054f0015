package com.calnolor.jttxl.adapter.MeCustomerManager;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.entity.RequestionAnswerInfo;

import java.util.ArrayList;

/**
 * 问题反馈列表：提问人和问题，有回复时显示回复
 */
public class RequestionAnswerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RequestionAnswerInfo> infos;

	public RequestionAnswerListAdapter(Context context, ArrayList<RequestionAnswerInfo> infos) {
		this.context = context;
		this.infos = infos;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setInfos(ArrayList<RequestionAnswerInfo> infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No view holder here, so the findViewById lookups run on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.requestion_answer_list_item, parent, false);
		}
		RequestionAnswerInfo info = infos.get(position);
		((TextView) convertView.findViewById(R.id.question_user)).setText(info.getFrom_User_Name());
		((TextView) convertView.findViewById(R.id.question_content)).setText(info.getContent());
		TextView replyText = (TextView) convertView.findViewById(R.id.answer_content);
		// 尚未回复的问题不显示回复行
		if (TextUtils.isEmpty(info.getReply_Content())) {
			replyText.setVisibility(View.GONE);
		} else {
			replyText.setVisibility(View.VISIBLE);
			// Shown as the replier's name, a full-width colon, then the reply.
			replyText.setText(info.getReply_user_Name() + "：" + info.getReply_Content());
		}
		return convertView;
	}
}
