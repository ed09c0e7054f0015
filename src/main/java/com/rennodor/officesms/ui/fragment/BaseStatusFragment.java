package com.rennodor.officesms.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.OfficeSmsInterfaceService;
import com.rennodor.officesms.model.tool.ContactData;
import com.rennodor.officesms.ui.adapter.StatusContactListAdapter;

import java.util.ArrayList;

/**
 * 发送状态页签：显示一组成员（成员id来自Common），收到 action_update_send_status 广播时刷新
 */
abstract class BaseStatusFragment extends Fragment {

	private GridView membersGv;

	/**
	 * Any broadcast with this action rebuilds the grid from the current member list.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/** 页签布局 */
	abstract int getLayoutId();

	/** 该页签的成员id */
	abstract ArrayList<String> getMembers();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		membersGv = (GridView) view.findViewById(R.id.gv_members);
		IntentFilter filter = new IntentFilter("action_update_send_status");
		// From Android 13 a runtime receiver must declare its export flag; not exported means only
		// this app's broadcasts reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(updateReceiver, filter);
		}
		refresh();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onCreateView; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(updateReceiver);
	}

	private void refresh() {
		ArrayList<ContactData> datas = new ArrayList<ContactData>();
		ArrayList<String> members = getMembers();
		if (members != null) {
			for (String memberId : members) {
				// Called once per member on each refresh; a null result leaves that member out of
				// the grid.
				ContactData data = OfficeSmsInterfaceService.getListener().queryMemberInfo(memberId);
				if (data != null) {
					//查不到成员时显示原值
					if (data.getMemberName() == null) {
						data.setMemberName(memberId);
					}
					datas.add(data);
				}
			}
		}
		// A new adapter each time, so the grid matches the list as it was at this refresh.
		membersGv.setAdapter(new StatusContactListAdapter(getActivity(), datas));
	}
}
