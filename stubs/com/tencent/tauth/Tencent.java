package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. A plain stand-in:
 * there is no channel to QQ, so shareToQQ reports an error to its listener at once, and no
 * activity result comes back from QQ.
 */
public class Tencent {

	/** Error code reported when QQ can't be reached. */
	public static final int ERROR_UNAVAILABLE = -6;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/**
	 * Unlike the QQ SDK, QQ never opens here, and onError is called before this returns.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (listener != null) {
			listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ share is not available in this build (app " + appId + ")", null));
		}
	}

	/**
	 * @return true when the result belonged to a QQ call; never, here
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}
}
