/*
 * Lists CompanyList entries for picking a range, showing each name next to an icon whose
 * background follows the entry's selected flag. Rows are recycled through a ViewHolder kept as the
 * view tag. The adapter holds the caller's list itself, so changing selected and calling
 * notifyDataSetChanged refreshes the icons.
 */
package com.calnolor.nim.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.im.comm.CompanyList;
import com.calnolor.nim.R;

import java.util.List;

public class FriendPickRangeAdapter extends BaseAdapter {

	private List<CompanyList> companies;

	private LayoutInflater inflater;
	private Context context;

	public FriendPickRangeAdapter(Context context, List<CompanyList> attach) {
		super();
		this.context = context;
		companies = attach;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return companies.size();
	}

	@Override
	public Object getItem(int position) {
		return companies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Layout lookups happen once per new row; recycled rows reuse the stored holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.friend_pick_range_list_item,
					null);

			holder.nameText = (TextView) convertView
					.findViewById(R.id.email_attach_name);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.email_select_button);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CompanyList company = companies.get(position);

		// Both branches set a background, so a recycled row never keeps the selection icon of the
		// entry it showed before.
		if (company.selected) {
			holder.selectedIcon
					.setBackgroundResource(R.drawable.email_select_btn_s);
		} else {
			holder.selectedIcon
					.setBackgroundResource(R.drawable.email_select_btn_n);
		}

		holder.nameText.setText(company.name);

		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	static class ViewHolder {
		public ImageView selectedIcon;
		public TextView nameText;
	}
}
