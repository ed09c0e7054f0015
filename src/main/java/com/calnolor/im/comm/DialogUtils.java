package com.calnolor.im.comm;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Dialogs of the chat screens.
 */
public class DialogUtils {

	/**
	 * A spinner with the message that the user can't cancel; the caller shows it.
	 */
	public static Dialog createLoadingDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setMessage(message);
		// Neither back nor a tap outside closes it, so the caller must always dismiss it or the
		// screen stays blocked.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
