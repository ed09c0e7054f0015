package com.jalvilio;

import android.content.Context;

import com.jalvilio.sys.service.CoreService;

/**
 * 后台循环线程：反复调用getDelay(在其中做一轮工作并返回下次等待的毫秒数)，
 * 等待期间可被CoreService.notifyWorkers(tag)唤醒
 */
public abstract class BackgroundLoopThread extends Thread {

	protected Context context;
	/** 线程标记，notifyWorkers按它唤醒 */
	protected String tag = "";
	private final Object waitLock = new Object();
	private volatile boolean stopped = false;

	protected BackgroundLoopThread(Context context) {
		this.context = context;
	}

	/**
	 * 做一轮工作
	 *
	 * @return 到下一轮前等待的毫秒数
	 */
	public abstract long getDelay();

	public String getTag() {
		return tag;
	}

	/** 唤醒等待中的线程 */
	public void wakeUp() {
		synchronized (waitLock) {
			waitLock.notifyAll();
		}
	}

	public void stopLoop() {
		// The flag is set before waking. The loop re-checks it under waitLock, so a stop can never
		// be missed between getDelay and wait.
		stopped = true;
		wakeUp();
	}

	@Override
	public void run() {
		// The worker is registered only while run executes, so notifyWorkers reaches it from start
		// until exit.
		CoreService.registerWorker(this);
		try {
			while (!stopped) {
				long delay = getDelay();
				synchronized (waitLock) {
					if (!stopped) {
						// A delay of 0 waits until wakeUp or stopLoop. A negative delay throws
						// IllegalArgumentException, which ends the thread.
						waitLock.wait(delay);
					}
				}
			}
		} catch (InterruptedException e) {
			// 结束
		} finally {
			CoreService.unregisterWorker(this);
		}
	}
}
