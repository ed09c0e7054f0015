package com.calnolor.jttxl.util.sdk;

/**
 * Dismisses the activity's loading dialog if it is showing.
 */

class DismissLoadingTask implements Runnable {

	SyncContactActivity activity;

	@Override
	public void run() {
		// activity must be set before run is called.
		if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
	}

}
