/*
 * Dialog button listener that cancels the dialog whichever button is pressed.
 */
package com.calnolor.jttxl.netty.ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{ 

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();	
	}
	
}
