package com.wbtech.common;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the network state holder of the wbtech common library, which no registry serves.
 * It keeps the device network state (2 = connected) and the chat server link state (4 = logged
 * in, 8 = link lost) that the chat code sets, and tells listeners of each change with the
 * broadcast "newworkstate".
 */
public class NetworkState {
	public static final String ACTION_STATE_CHANGED = "newworkstate";

	private static volatile int netState = 0;
	private static volatile int serverLinkState = 0;

	public static int getNetState() {
		return netState;
	}

	public static void setNetState(Context context, int state) {
		netState = state;
		notifyChanged(context);
	}

	public static int getServerLinkState() {
		return serverLinkState;
	}

	public static void setServerLinkState(Context context, int state) {
		serverLinkState = state;
		notifyChanged(context);
	}

	private static void notifyChanged(Context context) {
		if (context != null) {
			context.sendBroadcast(new Intent(ACTION_STATE_CHANGED));
		}
	}
}
