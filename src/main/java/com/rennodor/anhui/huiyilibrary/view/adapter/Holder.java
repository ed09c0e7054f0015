/*
 * Holds the views of one row in the meeting-selection list. initView inflates item_slr_meeting and
 * caches the name text, the selection mark and the avatar image. initData then fills those cached
 * views from one SelectorModel, so initView must run first on each new Holder.
 */
package com.rennodor.anhui.huiyilibrary.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennodor.anhui.huiyilibrary.R;
import com.rennodor.anhui.huiyilibrary.model.InterfaceService;
import com.rennodor.anhui.huiyilibrary.view.activity.MakeMeetingSelectActivity;

class Holder {
	TextView name;
	ImageView mIv_selected;
	ImageView circleimage;

	/**
	 * holder对应的view对象 在此进行初始化
	 */
	public View initView(Context context) {
		View view = View.inflate(context, R.layout.item_slr_meeting, null);
		mIv_selected = (ImageView) view.findViewById(R.id.select_phone);
		circleimage = (ImageView) view.findViewById(R.id.circleimage);
		name = (TextView) view.findViewById(R.id.name);
		return view;
	}

	public void initData(MakeMeetingSelectActivity.SelectorModel selectorModel) {
		// Avatar loading goes to the listener registered with InterfaceService, which receives the
		// member id, name, phone and the target image.
		InterfaceService.getListener().loadAvatarByMemberId(selectorModel.getUsermemberid(),selectorModel.getUsermemberName(),selectorModel.getUserphone(),circleimage);
		name.setText(selectorModel.getUsermemberName());
		// The mark is reset on every bind, so a recycled row never keeps the previous item's
		// selection.
		if(selectorModel.isSelector()){
			mIv_selected.setBackgroundResource(R.drawable.choice);
		}else{
			mIv_selected.setBackgroundResource(R.drawable.choice2);
		}
	}
}
