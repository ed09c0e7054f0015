/*
 * Shows each conference member's name and voice state as text, one row per MeetingMemState in the
 * list passed to the constructor. Rows are recycled through a tag-stored holder. The numeric state
 * is turned into display text by ConfMemberTool.int2String.
 */
package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.tool.ConfMemberTool;
import com.rennodor.anhui.huiyilibrary.model.vo.MeetingMemState;

import java.util.List;

/**
 *显示会议成员话音状态的适配器
 */
public class MeetingMemStatusListAdapter extends BaseAdapter {
	private List<MeetingMemState> states;
	private LayoutInflater inflater;
	
	public MeetingMemStatusListAdapter(Context context, List<MeetingMemState> states) {
		inflater = LayoutInflater.from(context);
		this.states = states;
	}

	@Override
	public int getCount() {
		return states.size();
	}

	@Override
	public Object getItem(int position) {
		return states.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder = null;
		
		// A new row is built only when there is no recycled view; otherwise the holder cached in
		// the tag is reused.
		if (convertView == null) {
			holder = new CustomViewHolder();
			
			convertView = inflater.inflate(R.layout.item_lv_meeting_mem_state, null);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.tv_name_mem_satate);
			holder.stateTxt = (TextView) convertView.findViewById(R.id.tv_state_mem_satate);
			convertView.setTag(holder);
		}else{
			holder = (CustomViewHolder) convertView.getTag();
		}
		
		MeetingMemState state = states.get(position);
		// Both texts are blanked for an entry with no name, so a recycled row does not show stale
		// text from another member.
		if (state.getMemName() == null) {
			holder.nameTxt.setText("");
			holder.stateTxt.setText("");
		} else {
			String name = state.getMemName();
			String stateStr = ConfMemberTool.int2String(state.getMemState());
			holder.nameTxt.setText(name);
			holder.stateTxt.setText(stateStr);
		}

		return convertView;
	}

	/**
	 * Caches the two TextViews so findViewById runs once per inflated row.
	 */
	private class CustomViewHolder{
		TextView nameTxt;
		TextView stateTxt;
	}
}
