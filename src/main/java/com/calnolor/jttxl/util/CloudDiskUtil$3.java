package com.calnolor.jttxl.util;

import android.view.View;

import com.calnolor.jttxl.ui.im.workplatform.CloudDiskActivity;

/**
 * Popup action: unchecked cast, so context must be CloudDiskActivity. Dismisses popupWindow
 * afterwards.
 */
class CloudDiskUtil$3 implements
	View.OnClickListener {
		CloudDiskUtil util;

		@Override
		public void onClick(View v) {
			((CloudDiskActivity) util.context).showCreateFolder();
			util.popupWindow.dismiss();
		}
	}
