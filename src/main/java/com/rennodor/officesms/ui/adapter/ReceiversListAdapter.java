/*
 * Lists SortContact recipients. Each row shows a name, phone number, department, position and an
 * avatar requested through the OfficeSmsInterfaceService listener. getView keeps child views in a
 * holder stored in the view's tag, so recycled rows skip findViewById. Every text field is set on
 * every bind, so no recycled row keeps old values.
 */
package com.rennodor.officesms.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.tool.SortContact;

import java.util.ArrayList;

public class ReceiversListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<SortContact> items;

	public ReceiversListAdapter(Context ctx, ArrayList<SortContact> items) {
		this.layoutInflater = LayoutInflater.from(ctx);
		this.items = items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder viewHolder = null;
		// Inflates with a null parent. The root's layout parameters are then left to the hosting
		// list.
		if (convertView == null) {
			viewHolder = new CustomViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.item_lv_receiver, null);
			viewHolder.avatarImg = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.numberTxt = (TextView) convertView
					.findViewById(R.id.tv_number);
			viewHolder.posiTxt = (TextView) convertView
					.findViewById(R.id.tv_position);
			viewHolder.deptTxt = (TextView) convertView
					.findViewById(R.id.tv_part);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomViewHolder) convertView.getTag();
		}

		SortContact item = items.get(position);
		String nameStr = item.getMemberName();
		String userId = item.getMemberId();
		String numberStr = item.getPhone();
		String deptNameStr = item.getDeptName();
		String posiStr = item.getPosi();

		viewHolder.nameTxt.setText(nameStr);
		viewHolder.numberTxt.setText(numberStr);
		viewHolder.deptTxt.setText(deptNameStr);
		viewHolder.posiTxt.setText(posiStr);
		// The avatar is looked up by member id, with the name and number passed along with it,
		// into the row's image view.
		OfficeSmsInterfaceService.getListener().loadAvatarByMemberId(userId,
				nameStr, numberStr, viewHolder.avatarImg);
		return convertView;
	}

	/**
	 * Holds the five child views of one row, found once at inflation.
	 */
	private class CustomViewHolder {
		ImageView avatarImg;
		TextView nameTxt;
		TextView numberTxt;
		TextView posiTxt;
		TextView deptTxt;
	}

}
