package com.rennodor.officesms.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rennodor.anhui.huiyilibrary.view.util.ToastUtils;

/**
 * 提示框：交给慧议的ToastUtils显示，可在任意线程调用（切到主线程显示）
 */
public class Toaster {

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final Context ctx, final String msg) {
		// On the main thread the toast is shown at once; from any other thread it is posted to the
		// main looper first.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new ToastUtils().showToast(msg, ctx);
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					new ToastUtils().showToast(msg, ctx);
				}
			});
		}
	}
}
