/*
 * Backs the selectable member list shown by MakeMeetingSelectActivity. setData supplies the
 * SelectorModel list, and getView hands each item to a Holder, which builds and binds the row
 * view.
 */
package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rennodor.anhui.huiyilibrary.view.activity.MakeMeetingSelectActivity;

import java.util.ArrayList;

/**
 * 需要在此添加显示会議成员信息的适配器
 * <p/>
 */
public class MeetingSelectorAdapter extends BaseAdapter {
	ArrayList<MakeMeetingSelectActivity.SelectorModel> mListSm;
	private Context mContext;


	public void setData(ArrayList<MakeMeetingSelectActivity.SelectorModel> mListSm){
		this.mListSm = mListSm;
	}

	public MeetingSelectorAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		// setData must be called before the list is shown, because the count is read straight from
		// mListSm.
		return mListSm.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = holder.initView(mContext);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.initData(mListSm.get(position));
		// The tag is set after every bind, so a view created on the first branch carries its
		// Holder for later recycling.
		convertView.setTag(holder);

		return convertView;
	}

}
