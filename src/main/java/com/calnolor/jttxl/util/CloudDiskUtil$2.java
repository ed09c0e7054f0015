package com.calnolor.jttxl.util;

import android.content.Intent;
import android.view.View;

import com.calnolor.jttxl.ui.im.file.FileSelectActivity;
import com.calnolor.jttxl.ui.im.workplatform.CloudDiskActivity;

/**
 * Popup local-file action with up to 20 files. 612 is both the RESULT_CODE extra and the request
 * code. popupWindow is always dismissed.
 */
class CloudDiskUtil$2 implements
	View.OnClickListener {
		CloudDiskUtil util;

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(util.context, FileSelectActivity.class);
			intent.putExtra("MAX_COUNT", 20);
			intent.putExtra("RESULT_CODE",
					612);
			intent.putExtra("BUTTON_STR", "确定");
			intent.putExtra("CloudDisk", true);
			if (util.context instanceof CloudDiskActivity)
				((CloudDiskActivity) util.context).launchForResult(intent,
						612);
			util.popupWindow.dismiss();
		}
	}
