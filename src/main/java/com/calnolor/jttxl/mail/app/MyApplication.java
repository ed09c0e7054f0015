package com.calnolor.jttxl.mail.app;

/**
 * 邮件模块的全局状态（不是Android的Application，由VWeChatApplication进程共用）
 * 后台收取、下载、搜索等循环通过这里的标志判断是否中止
 */
public class MyApplication {

	/**
	 * The flags are volatile because the UI thread sets them while background loops poll them.
	 */
	private static final MyApplication instance = new MyApplication();

	/** 停止与服务器的交互 */
	private volatile boolean stopped;
	/** 取消当前的加载/下载 */
	private volatile boolean cancelled;
	/** 退出邮件模块 */
	private volatile boolean exiting;
	/** 正在下载的附件（临时文件路径） */
	private final java.util.Set<String> downloading = java.util.Collections
			.synchronizedSet(new java.util.HashSet<String>());

	private MyApplication() {
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public boolean isStopped() {
		return stopped;
	}

	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isExiting() {
		return exiting;
	}

	public void setExiting(boolean exiting) {
		this.exiting = exiting;
	}

	/**
	 * 附件下载是否被取消：取消或退出时都中止下载
	 */
	public boolean isDownloadCancelled() {
		return cancelled || exiting;
	}

	/**
	 * The set is synchronized, so download threads can add and remove paths concurrently.
	 */
	public void addDownloading(String path) {
		downloading.add(path);
	}

	public void removeDownloading(String path) {
		downloading.remove(path);
	}

	public boolean isDownloading(String path) {
		return downloading.contains(path);
	}
}
