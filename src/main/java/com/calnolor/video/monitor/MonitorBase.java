package com.calnolor.video.monitor;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.calnolor.video.VenusActivity;

/**
 * 系统事件监听基类: a receiver that the host registers with its own filter between Init and
 * DeInit.
 */
public abstract class MonitorBase extends BroadcastReceiver {
	/** the host that receives the events */
	protected Object mHandle;

	public abstract boolean Init(VenusActivity context);

	public abstract boolean DeInit(VenusActivity context);

	/**
	 * Broadcasts that do not match this filter never reach onReceive once the host registers the
	 * receiver.
	 */
	public abstract IntentFilter getIntentFilter();
}
