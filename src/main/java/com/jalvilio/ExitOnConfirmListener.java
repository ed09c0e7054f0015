/*
 * Handler for the dialog's confirm button: it clears the showing flag and closes the dialog.
 */
package com.jalvilio;

import android.content.DialogInterface;
import android.os.Process;

/**
 * 提示信息对话框-确认按钮监听器
 */
final class ExitOnConfirmListener implements DialogInterface.OnClickListener {
	/** 插件列表 */
	private PluginList owner;

	/**
	 * 构造-初始化
	 */
	ExitOnConfirmListener(PluginList e) {
		owner = e;
	}

	/**
	 * 用户点击【确定】时关闭对话框，必要时退出程序
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PluginList.showing = false;
		dialog.dismiss();
		// With a positive forceUpdate the process is killed and the VM exited, which ends the app.
		if (owner.updateInfo.forceUpdate > 0) {
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}
}
