package com.example.circleimagelist.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers of the circle image list.
 */
public class Utils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Runs the task on the UI thread after delay ms, unless the activity is finishing by then.
	 */
	public static void runOnUiThread(final Runnable task, int delay, final Activity activity) {
		// delay is in milliseconds.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked when the task runs, not when it is posted. A null activity runs the task
				// unconditionally.
				if (activity == null || !activity.isFinishing()) {
					task.run();
				}
			}
		}, delay);
	}
}
