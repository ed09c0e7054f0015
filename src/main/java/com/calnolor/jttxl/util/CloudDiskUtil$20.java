package com.calnolor.jttxl.util;

import android.content.DialogInterface;

/**
 * Cancel button: closes the dialog and leaves the item untouched.
 */
class CloudDiskUtil$20 implements
	DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog,
				int which) {
			dialog.dismiss();
		}
	}
