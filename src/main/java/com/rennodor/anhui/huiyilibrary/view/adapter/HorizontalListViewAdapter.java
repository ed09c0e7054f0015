package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.view.activity.MakeMeetingSelectActivity;

import java.util.ArrayList;

/**
 * 已选参会人的横向头像列表
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<MakeMeetingSelectActivity.SelectorModel> mList;

	public HorizontalListViewAdapter(Context context, ArrayList<MakeMeetingSelectActivity.SelectorModel> list) {
		this.mContext = context;
		// The list is held by reference. Changes show up after notifyDataSetChanged.
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is the id, so ids change when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, and the avatar is reloaded on every bind so a reused view
		// never shows the previous member.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_horizontal_image, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.hoztal_image);
		MakeMeetingSelectActivity.SelectorModel sm = mList.get(position);
		InterfaceService.getListener().loadAvatarByMemberId(sm.getUsermemberid(), sm.getUsermemberName(), sm.getUserphone(), image);
		return convertView;
	}
}
