/*
 * Runnable that shows the owner's message later, but only while no PluginList dialog is showing.
 */
package com.jalvilio;

/**
 * 延迟提示消息任务
 */
final class DeferredNotifyTask implements Runnable {
	/** 版本检测任务 */
	private VersionCheckTask owner;
	/** 提示消息 */
	private final String message;

	/**
	 * 构造-初始化
	 * 
	 * @param message2
	 *            提示消息
	 */
	DeferredNotifyTask(VersionCheckTask versionCheckTask, String message2) {
		owner = versionCheckTask;
		this.message = message2;
	}

	/**
	 * 执行任务（对话框未显示时才提示）
	 */
	@Override
	public final void run() {
		// Holding PluginList.lock makes the check of the showing flag and the message display one
		// step.
		synchronized (PluginList.lock) {
			if (!PluginList.showing) {
				owner.target.showMessage(message);
			}
		}
	}
}
