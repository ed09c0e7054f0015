package com.rennodor.officesms.ui.fragment;

import com.rennodor.library_officesms.R;
import com.rennodor.officesms.model.Common;

import java.util.ArrayList;

/**
 * 发送成功的成员
 */
public class SendSuccStatusFragment extends BaseStatusFragment {

	@Override
	int getLayoutId() {
		return R.layout.fragment_suc;
	}

	@Override
	ArrayList<String> getMembers() {
		// Returns the shared list itself, so changes to it show on the next refresh.
		return Common.succMembers;
	}
}
