/*
 * Lists ContactData members on the send-status screens using the contact item layout from the edit
 * screen: a name and an avatar loaded through the OfficeSmsInterfaceService listener. getView
 * reuses recycled views through a holder kept in the view's tag.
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
import com.rennodor.officesms.model.tool.ContactData;

import java.util.ArrayList;

public class StatusContactListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ContactData> items;

	public StatusContactListAdapter(Context ctx, ArrayList<ContactData> items) {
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
		// Only the avatar and name views are looked up. The holder is stored in the tag so
		// recycled views skip findViewById.
		if (convertView == null) {
			viewHolder = new CustomViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.item_lv_edit_sms_contact, null);
			viewHolder.avatarImg = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CustomViewHolder) convertView.getTag();
		}

		ContactData item = items.get(position);
		String name = item.getMemberName();
		String userId = item.getMemberId();
		String memberName = item.getMemberName();
		String number = item.getPhone();

		// The avatar request is sent on every bind with this contact's id, name and phone, so a
		// recycled view gets the image for its new contact.
		OfficeSmsInterfaceService.getListener().loadAvatarByMemberId(userId,
				memberName, number, viewHolder.avatarImg);
		viewHolder.nameTxt.setText(name);
		return convertView;
	}

	private class CustomViewHolder {
		ImageView avatarImg;
		TextView nameTxt;
	}

}
