package com.calnolor.jttxl.ui.im.work;

import android.os.Bundle;

import com.calnolor.jttxl.R;

/**
 * 已完成的任务：收到的任务列表，打开时选中"已完成"选项卡
 */
public class MyEndTaskActivity extends MyReciveTaskActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come after super.onCreate, which sets the layout this lookup needs. It reuses
		// the tab's click handler to select "Done".
		onClick(findViewById(R.id.done_tv_tag));
	}
}
