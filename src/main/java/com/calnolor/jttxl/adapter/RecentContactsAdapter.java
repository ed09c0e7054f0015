package com.calnolor.jttxl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.TestList;
import com.calnolor.jttxl.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近联系人列表：头像、姓名、最后联系时间；编辑模式下每行有勾选框
 */
public class RecentContactsAdapter extends BaseAdapter {

	private List<TestList> data;
	private final Context context;
	/**
	 * Index-aligned with data: entry i is the tick for row i. It may be shorter than data, and
	 * missing entries show unchecked.
	 */
	private List<Boolean> checkedStates = new ArrayList<Boolean>();
	private boolean editMode;

	public RecentContactsAdapter(List<TestList> data, Context context) {
		this.data = data == null ? new ArrayList<TestList>() : data;
		this.context = context;
	}

	/**
	 * Null becomes an empty list. This does not refresh the list, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<TestList> data) {
		this.data = data == null ? new ArrayList<TestList>() : data;
	}

	/**
	 * The caller's list is kept by reference, so later changes to it show on the next bind.
	 */
	public void setCheckedStates(List<Boolean> checkedStates) {
		this.checkedStates = checkedStates == null ? new ArrayList<Boolean>() : checkedStates;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_recent_contact, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.recent_contact_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.recent_contact_name);
			holder.time = (TextView) convertView.findViewById(R.id.recent_contact_time);
			holder.check = (CheckBox) convertView.findViewById(R.id.recent_contact_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TestList item = data.get(position);
		holder.name.setText(item.getName());
		holder.time.setText(item.getTime());
		HeadIconLoader.getInstance().loadHeadIcon(item.getTel(), item.getName(), item.getAvatar(), holder.avatar);
		// Set on every bind, because a recycled row keeps the visibility and tick of the row it
		// last showed.
		holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// The size guard keeps a short checkedStates list from throwing for later rows.
		holder.check.setChecked(position < checkedStates.size() && checkedStates.get(position));
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView time;
		CheckBox check;
	}
}
