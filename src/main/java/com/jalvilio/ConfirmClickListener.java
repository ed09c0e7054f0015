/*
 * Dialog button listener that keeps a reference to its owning ExtAppBridge and dismisses the
 * clicked dialog.
 */
package com.jalvilio;

import android.content.DialogInterface;

/**
 * 确认更新
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    
	private ExtAppBridge owner;
	
	ConfirmClickListener(ExtAppBridge owner) {
		this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
