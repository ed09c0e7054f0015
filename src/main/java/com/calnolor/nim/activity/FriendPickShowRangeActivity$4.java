package com.calnolor.nim.activity;

import android.view.View;
import android.widget.AdapterView;

import com.calnolor.im.comm.CompanyList;

/**
 * Toggles a company's selection and switches to type 2.
 */
class FriendPickShowRangeActivity$4 implements AdapterView.OnItemClickListener {
	final FriendPickShowRangeActivity activity;
	FriendPickShowRangeActivity$4(
	 	FriendPickShowRangeActivity FriendPickShowRangeActivity) {
		activity = FriendPickShowRangeActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CompanyList company = activity.companyList.get(position);
		if (company.selected) {
			company.selected = false;
		} else {
			company.selected = true;
		}
		activity.adapter.notifyDataSetChanged();
		
		// If this tap deselected the last company, selectRangeType falls back to type 0.
		activity.selectRangeType(2);
	}
}
