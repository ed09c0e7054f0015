package com.rennodor.officesms.ui.fragment;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.Common;

import java.util.ArrayList;

/**
 * 发送失败的成员
 */
public class SendFailStatusFragment extends BaseStatusFragment {

	@Override
	int getLayoutId() {
		return R.layout.fragment_fail;
	}

	@Override
	ArrayList<String> getMembers() {
		// Returns the shared list itself, so changes to it show on the next refresh.
		return Common.failMembers;
	}
}
