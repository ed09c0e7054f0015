package com.calnolor.jttxl.util;

import android.content.DialogInterface;

import com.calnolor.jttxl.model.bean.RootBean;
import com.calnolor.jttxl.ui.im.cloudmodel.response.DirectoryInfo;

/**
 * Positive button: deletes info on the server with bean's credentials. The activity finishes on
 * either outcome.
 */
class CloudDiskUtil$17 implements
	DialogInterface.OnClickListener {
		DirectoryInfo info;
		RootBean bean;
		CloudDiskUtil util;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			util.deleteCloudItem(info, bean);
		}
	}
