package com.calnolor.jttxl.ui.applicationSequare;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.calnolor.jttxl.R;

/**
 * 下载进度对话框：进度条 progresssBar_id、百分比 down_percent_value、文件大小 down_remote_value，
 * 由调用方更新；按返回键取消（调用方的 OnCancelListener 停止下载）。
 */
public class DownLoadCustomDialog extends Dialog {

	public DownLoadCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_custom_dialog);
		// Outside taps are ignored, so the download stops only through back-key cancel, which runs
		// the caller's OnCancelListener.
		setCanceledOnTouchOutside(false);
	}
}
