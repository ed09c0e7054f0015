/*
 * Dialog button listener that only dismisses the clicked dialog; the ExtAppBridge passed in is not
 * kept.
 */
package com.jalvilio;

import android.content.DialogInterface;

/**
 * 确认关闭
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
	
	CancelClickListener(ExtAppBridge owner) {
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
