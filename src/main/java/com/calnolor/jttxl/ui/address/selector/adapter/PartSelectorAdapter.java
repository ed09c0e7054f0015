/*
 * Binds a grid of departments, each row showing an icon, a name and a check box, and keeps the
 * chosen departments in the hosting PartSelectorActivity's selectedParts. The constructor casts
 * its Context to PartSelectorActivity. Every bind and check change then reads or writes that
 * activity's initialPartIds, selectedParts and singleSelect fields directly. A tick change updates
 * selectedParts and then calls notifyDataSetChanged, so all visible rows are rebound and show the
 * new selection.
 */
package com.calnolor.jttxl.ui.address.selector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnolor.jttxl.R;
import com.calnolor.jttxl.ui.address.selector.PartSelectorActivity;
import com.calnolor.jttxl.ui.address.weixin.model.WeixinInfo;
import com.calnolor.jttxl.ui.address.weixin.service.WeixinService;
import com.calnolor.jttxl.ui.im.workplatform.adapter.GridAdapter;

import java.util.ArrayList;
import java.util.List;

public class PartSelectorAdapter extends GridAdapter {

	private List<WeixinInfo> items = new ArrayList<WeixinInfo>();

	WeixinService weixinService = new WeixinService();

	String filter = "";

	private LayoutInflater inflater;

	private Context context3;

	private PartSelectorActivity activity;

	public PartSelectorAdapter(List<WeixinInfo> items, Context context3) {
		super(context3);
		inflater = LayoutInflater.from(context3);
		this.items = items;
		this.context3 = context3;
		this.activity = (PartSelectorActivity) context3;
	}

	/**
	 * Swaps the list without redrawing, so the caller has to call notifyDataSetChanged afterwards.
	 * getCount and getItem dereference items directly, so the list must not be null.
	 */
	public void setData(List<WeixinInfo> items) {
		this.items = items;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.part_list_adapter, null);
			viewHolder = new ViewHolder();
			viewHolder.partImage = (ImageView) convertView
					.findViewById(R.id.part_image);
			viewHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			viewHolder.partName = (TextView) convertView
					.findViewById(R.id.part_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final WeixinInfo info = items.get(position);

		viewHolder.partImage.setBackgroundResource(R.drawable.per_group_address);
		viewHolder.partName.setText(info.getMemberName());
		
		//初始选中的部门移入已选列表
		if(activity.initialPartIds.contains(info.getId())){
			// An id still waiting in initialPartIds is moved into selectedParts the first time its
			// row is bound and then removed, so the move happens once. A later untick is not
			// undone by a rebind, and a row that is never bound is never moved.
			activity.initialPartIds.remove(info.getId());
			activity.selectedParts.add(info);
		}
		
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		if (activity.selectedParts.contains(info)
				) {
			// The previous listener is cleared above, so setting the state here does not fire
			// the previous row's listener on a recycled CheckBox.
			viewHolder.checkBox.setChecked(true);
		} else {
			viewHolder.checkBox.setChecked(false);
		}
		/*
		 * **************************监听框选中事件**************************
		 */
		viewHolder.checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// Single-select clears the collection so it holds just this
							// department. The notifyDataSetChanged call below rebinds all rows so
							// the previous choice loses its tick.
							if (activity.singleSelect) {// 单选
								activity.selectedParts.clear();
								activity.selectedParts.add(info);
							} else {
								activity.selectedParts.add(info);
							}

						} else {
							// Unticking in single-select empties the collection; in multi-select
							// only this department is removed.
							if (activity.singleSelect) {
								activity.selectedParts.clear();
							} else {
								activity.selectedParts.remove(info);
							}
						}
						notifyDataSetChanged();
					}
				});

		return convertView;
	}

	public class ViewHolder {
		ImageView partImage;
		TextView partName;
		CheckBox checkBox;

	}
}
