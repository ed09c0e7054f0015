/*
 * Gives SysPlayer's refresh handler its own looper thread and signals the latch that playerCreate
 * is waiting on.
 */
package com.calnolor.video.sysplayer;

import android.os.Looper;

class SysPlayerInitRunnable implements Runnable {
	final SysPlayer sysPlayer;
	SysPlayerInitRunnable(SysPlayer sysPlayer){
		this.sysPlayer = sysPlayer;
	}
	public void run() {
		// Must run before the Handler is built so the handler binds to this thread's looper.
		Looper.prepare();
		sysPlayer.playerHandler = new SysPlayerRefreshHandler(sysPlayer);
		sysPlayer.handlerInitLatch.countDown();
		// Blocks here until SysPlayerRefreshHandler handles the quit message.
		Looper.loop();
	}
}
