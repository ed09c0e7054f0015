package com.calnolor.video.connection;

import android.os.Bundle;
import android.os.Message;

import com.calnolor.video.VenusApplication;

/**
 * Passes events of the player views (route changes, ...) on to the host's application handler.
 */
public class SystemConnectionManager {
	private static SystemConnectionManager instance;

	private SystemConnectionManager() {
	}

	/**
	 * Synchronized so that two concurrent first calls still create only one instance.
	 */
	public static synchronized SystemConnectionManager getInstance() {
		if (instance == null) {
			instance = new SystemConnectionManager();
		}
		return instance;
	}

	/**
	 * The event code goes in what and the bundle in the message data.
	 */
	public void PostEvent(int event, Bundle data) {
		// The event is handled later on the application handler's thread, not during this call.
		Message msg = VenusApplication.applicationHandler.obtainMessage(event);
		msg.setData(data);
		VenusApplication.applicationHandler.sendMessage(msg);
	}
}
