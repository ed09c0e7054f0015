/*
 * Closes the clicked dialog by cancelling and then dismissing it, whichever button was pressed.
 */
package com.calnolor.jttxl.ui.im;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		dialog.dismiss();
	}
}
