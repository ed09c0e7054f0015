package com.calnolor.jttxl.util;

import android.content.DialogInterface;

/**
 * Cancel button: closes the dialog and deletes nothing.
 */
class CloudDiskUtil$18 implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
