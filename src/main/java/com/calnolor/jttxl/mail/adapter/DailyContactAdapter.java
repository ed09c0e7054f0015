/*
 * Shows contacts with a name, email address, department, selection highlight and index-letter
 * header. A row shows its letter only when it is the first row or its letter differs from the
 * previous row's. Letters therefore group only when the list given to setContacts is sorted by
 * sort key.
 */
package com.calnolor.jttxl.mail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DailyContactAdapter extends BaseAdapter {

	private List<DailyContactBean> contacts;
	private Context context;
	private int mode = 0;

	public DailyContactAdapter(Context context) {
		contacts = new ArrayList<DailyContactBean>();
		this.context = context;
	}

	public DailyContactAdapter(Context context, int mode) {
		contacts = new ArrayList<DailyContactBean>();
		this.context = context;
		this.mode = mode;
	}

	/**
	 * Clears and copies the given list, so later changes to the caller's list are not shown.
	 */
	public void setContacts(List<DailyContactBean> contacts) {
		this.contacts.clear();
		this.contacts.addAll(contacts);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the contact bean.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.daily_contact_layout, null);
			holder.departmentView = ((TextView) convertView
					.findViewById(R.id.daily_department));
			holder.emailView = ((TextView) convertView
					.findViewById(R.id.daily_email_addr));
			holder.nameView = ((TextView) convertView
					.findViewById(R.id.daily_name));
			holder.selectIcon = ((ImageView) convertView
					.findViewById(R.id.daily_select_rb));
			holder.letterView = ((TextView) convertView
					.findViewById(R.id.daily_zimu));
			holder.itemLayout = ((LinearLayout) convertView
					.findViewById(R.id.search_list_item));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DailyContactBean bean = contacts.get(position);
		holder.emailView.setText(bean.getEmailAddr());
		if (!TextUtils.isEmpty(bean.getDepartment())) {
			holder.departmentView.setText(bean.getDepartment());
		} else {
			holder.departmentView.setText("");
		}

		String first;
		// An empty or null contact name falls back to the text before the first "@" of the
		// address, and an address with no "@" shows whole. Any exception, such as a null address,
		// shows the fixed unknown label.
		try {
			if (bean.getContactName() != null
					&& !"".equals(bean.getContactName())) {
				holder.nameView.setText(bean.getContactName());
			} else {
				String[] emails = bean.getEmailAddr().split("@");
				holder.nameView.setText(emails[0]);
			}
		} catch (Exception e) {
			holder.nameView.setText("未知");
		}

		// Both branches set the background and icon, because a recycled row still carries the
		// previous contact's state.
		if (bean.isSelect()) {
			holder.itemLayout.setBackgroundColor(context.getResources()
					.getColor(R.color.search_item_selected));
			holder.selectIcon.setImageResource(R.drawable.daily_select_img);
		} else {
			holder.itemLayout.setBackgroundColor(-1);
			holder.selectIcon.setImageResource(R.drawable.daily_no_select_img);
		}
		first = bean.getSortKey();
		String last;
		// Example: with sort keys "zhang" then "Zhou", both map to Z, so the second row hides its
		// header. A key starting with "3" maps to "#".
		String firstChar = getSortLetter(first.charAt(0));
		if (position - 1 >= 0) {
			last = contacts.get(position - 1).getSortKey();
			String lastChar = getSortLetter(last.charAt(0));
			if (!lastChar.equals(firstChar)) {
				holder.letterView.setVisibility(View.VISIBLE);
				holder.letterView.setText(firstChar);
			} else {
				holder.letterView.setVisibility(View.GONE);
			}
		} else {
			holder.letterView.setVisibility(View.VISIBLE);
			holder.letterView.setText(firstChar);
		}

		return convertView;
	}

	/**
	 * A single ASCII letter is uppercased, and anything else, including digits and non-Latin
	 * characters, becomes "#". The pattern is compiled on each call.
	 */
	private String getSortLetter(char letter) {
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		return pattern.matcher("" + letter).matches() ? ("" + letter).toUpperCase()
				: "#";
	}

	public class ViewHolder {
		public TextView nameView;
		public TextView emailView;
		public TextView departmentView;
		public ImageView selectIcon;
		public TextView letterView;
		public LinearLayout itemLayout;

		public ViewHolder() {
		}
	}

}
