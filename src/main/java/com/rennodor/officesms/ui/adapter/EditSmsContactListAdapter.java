/*
 * Adapter for a row of up to five square cells on the SMS edit screen: chosen contacts first, then
 * one add cell. Contact cells show a name and an avatar loaded through the
 * OfficeSmsInterfaceService listener, and tapping one calls activity.scanAllMembers. Tapping the
 * add image calls activity.addMember. Every cell is inflated fresh on each getView call, without
 * reusing convertView.
 */
package com.rennodor.officesms.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.tool.ContactData;
import com.rennodor.officesms.ui.activity.EditOfficeSmsActivity;

import java.util.ArrayList;

public class EditSmsContactListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<ContactData> items;
	private EditOfficeSmsActivity activity;
	private int itemW;
	private int itemH;

	public EditSmsContactListAdapter(EditOfficeSmsActivity activity,
			ArrayList<ContactData> items) {
		this.activity = activity;
		this.layoutInflater = LayoutInflater.from(activity);
		this.items = items;

		// Each cell is one fifth of the screen width and square. On a 1080-pixel-wide screen that
		// gives 216 by 216.
		this.itemW = (activity.getResources().getDisplayMetrics().widthPixels) / 5;
		this.itemH = itemW;
	}

	@Override
	public int getCount() {
		// One extra slot for the add cell, capped at five. Two contacts give 3 cells. Seven
		// contacts give 5 cells: four contacts plus the add cell.
		int count = items.size() + 1;
		return count <= 5 ? count : 5;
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
		View view;
		// Every position except the last is a contact. The last is always the add cell, so with
		// seven contacts position 4 shows the add cell and contacts 4 to 6 are not shown.
		if (position < getCount() - 1) {
			view = layoutInflater.inflate(R.layout.item_lv_edit_sms_contact,
					parent, false);
			ImageView avatarImg = (ImageView) view.findViewById(R.id.iv_avatar);
			TextView nameTxt = (TextView) view.findViewById(R.id.tv_name);

			ContactData item = items.get(position);
			String name = item.getMemberName();
			String userId = item.getMemberId();
			String memberName = item.getMemberName();
			String number = item.getPhone();

			nameTxt.setText(name);
			OfficeSmsInterfaceService.getListener().loadAvatarByMemberId(userId,
					memberName, number, avatarImg);

			// The whole contact cell is clickable and opens the full member list, not that one
			// contact.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.scanAllMembers();
				}
			});
		} else {
			view = layoutInflater.inflate(R.layout.item_lv_edit_sms_add,
					parent, false);
			ImageView addImg = (ImageView) view.findViewById(R.id.iv_add);
			// Only the add image takes the click, not the whole cell.
			addImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.addMember();
				}
			});

		}
		// AbsListView.LayoutParams, because the cells live in an adapter view. Width and height
		// are both a fifth of the screen width.
		view.setLayoutParams(new AbsListView.LayoutParams(itemW, itemH));// 动态设置宽高
		return view;
	}

}
