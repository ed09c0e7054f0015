/*
 * Static resource tables: a list of banner drawables and, in GvParams, parallel icon and label
 * arrays that pair up by index, where the last entry pairs the plus icon with an empty label.
 */
package com.calnolor.jttxl.ui.im.workplatform;

import com.calnolor.jttxl.R;

public interface Consts {
	int[] bannerImages = { R.drawable.banner_2, R.drawable.banner_3,
			R.drawable.banner_4, R.drawable.banner_3, R.drawable.banner_4,
			R.drawable.banner_3, R.drawable.banner_4, R.drawable.banner_3 };

	public interface GvParams {
		int[] iconResIds = { R.drawable.body_icon_notice, R.drawable.body_icon_meeting_1,
				R.drawable.body_icon_working_1, R.drawable.body_icon_checkin, R.drawable.body_icon_meeting_2,
				R.drawable.body_icon_working_1, R.drawable.body_icon_checkin, R.drawable.body_icon_meeting_2,
				R.drawable.icon_plus };

		String[] labels = { "公告", "会议", "工作圈", "考勤签到", "工作圈", "工作圈", "考勤签到", "工作圈","" };
	}
}
