/*
 * Handler for the dialog's OK button that clears the showing flag and ends the app by killing its
 * process and exiting the VM.
 */
package com.jalvilio;

import android.content.DialogInterface;
import android.os.Process;

/**
 * 提示信息对话框-确定按钮监听器
 */
final class KillProcessListener implements DialogInterface.OnClickListener {
	/** 插件列表 */
	private PluginList owner;

	/**
	 * 构造-初始化
	 */
	KillProcessListener(PluginList PluginList) {
		owner = PluginList;
	}

	/**
	 * 点击确定按钮时结束进程
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PluginList.showing = false;
		Process.killProcess(Process.myPid());
		System.exit(0);
		PluginList.skipUpdate(owner, true);
	}
}
