package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the entry class of the ShareSDK share service, which no registry serves. Only
 * the call that cn.sharesdk.framework.a.a makes is here: it registers a custom network timeout
 * (ms) for a URL, and keeps it.
 */
public class ShareSDK {
	private static final Map<String, Integer> customTimeouts = new HashMap<String, Integer>();

	/**
	 * Synchronized because the map is a plain HashMap. A second call for the same URL replaces the
	 * earlier timeout.
	 */
	public static synchronized void a(String url, int timeout) {
		customTimeouts.put(url, timeout);
	}
}
