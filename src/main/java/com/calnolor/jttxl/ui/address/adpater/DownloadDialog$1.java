package com.calnolor.jttxl.ui.address.adpater;

import android.view.View;

/**
 * 取消 点击事件
 * 
 */
class DownloadDialog$1 implements View.OnClickListener {
	DownloadDialog dialog;

	@Override
	public void onClick(View view) {
		dialog.downloadTask.onCancelled();
		dialog.cancel();
		dialog.dismiss();
	}
}
