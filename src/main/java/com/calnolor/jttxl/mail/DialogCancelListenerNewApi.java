/*
 * Implements a click listener that cancels the dialog it is attached to, with the newer-API lint
 * check suppressed.
 */
package com.calnolor.jttxl.mail;

import android.annotation.SuppressLint;
import android.content.DialogInterface;

class DialogCancelListenerNewApi implements DialogInterface.OnClickListener {
	@Override
	@SuppressLint("NewApi")
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
