/*
 * Handler for the dialog's "later" button: it clears the showing flag, closes the dialog and skips
 * the update.
 */
package com.jalvilio;

import android.content.DialogInterface;
import android.os.Process;

/**
 * 提示信息对话框-稍后按钮监听器
 */
final class ExitAfterDismissListener implements DialogInterface.OnClickListener {
	/** 插件列表 */
	private PluginList owner;

	/**
	 * 构造-初始化
	 */
	ExitAfterDismissListener(PluginList PluginList) {
		owner = PluginList;
	}

	/**
	 * 用户点击【稍后】时关闭对话框跳过更新，必要时退出程序
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PluginList.showing = false;
		dialog.dismiss();
		PluginList.skipUpdate(owner, true);
		// A positive forceUpdate kills the process, so a forced update cannot be put off this way.
		if (owner.updateInfo.forceUpdate > 0) {
			Process.killProcess(Process.myPid());
			System.exit(0);
		}
	}
}
