/*
 * Implements a click listener that cancels whichever dialog it is attached to.
 */
package com.calnolor.jttxl.mail;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
