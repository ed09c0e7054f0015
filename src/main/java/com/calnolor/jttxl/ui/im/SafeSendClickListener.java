/*
 * On click, sets the activity's sendType to 3 and sends a typed message with code 1 and the text
 * "安全短信".
 */
package com.calnolor.jttxl.ui.im;

import android.content.DialogInterface;

class SafeSendClickListener implements DialogInterface.OnClickListener {
	BaseIMActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.sendType = 3;
		activity.sendTypedMessage(1, "安全短信");
	}
}
